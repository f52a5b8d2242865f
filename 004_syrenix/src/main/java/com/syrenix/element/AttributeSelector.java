/*
 * Holds the settings of a template element that repeats its body over attributes of the element
 * type from getType(), or over attribute values, as chosen by scope. readProperty loads the
 * settings one property at a time and resolves attribute names against the type when one is known.
 * writeBody writes back only the properties that the current scope and sorting type use. Names are
 * kept apart from the resolved DsmAttribute objects, so isContainer, which handleEvent calls for
 * event type 4, can resolve them again after the type changes. getKindName builds a display label
 * from the same state.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Selects values of associated attributes and evaluates children for each selected value
 */
public class AttributeSelector extends RepeatSection implements TemplateConstants
{
  private static final class Body extends BodySection
  {    
    public Body(AttributeSelector parent) 
    {
      super(parent);
    }

    private Body(AttributeSelector parent, Body other) 
    {
      super(parent, other);
    }

    /**
     * Builds the body copy for a new parent, which must be an AttributeSelector or the cast throws
     * ClassCastException.
     */
    public ContainerElement copyFor(TemplateParseContext parent) 
    {
      return new Body((AttributeSelector)parent, this);
    }
  }


  /**
   * Starts as SCOPE_ENUMERATED. readProperty maps SCOPE_ALL and SCOPE_ALL_SELECTED to their
   * enumerated forms, so reading a template never leaves those two values here.
   */
  private int          scope             = SCOPE_ENUMERATED;
  /**
   * attributeNames is the stored list. resolvedAttributes holds only the names the current type resolves,
   * in the same order, so it can be shorter.
   */
  private Vector       resolvedAttributes       = new Vector();
  /**
   * writeBody writes these names, not the resolved objects, so names that do not resolve against
   * the current type still survive a save.
   */
  private Vector       attributeNames    = new Vector();
  /**
   * True by default. writeBody writes EXCL_PASSED only when this is false, and only for
   * SCOPE_ENUMERATED.
   */
  private boolean      includePassed     = true;
  private boolean      onlyUnknown       = false;
  
  /**
   * attribute and attributeName go together: setAttribute sets both, setAttributeName clears the
   * object, and isContainer or readProperty resolve the name back into an object.
   */
  private DsmAttribute attribute         = null;
  private String       attributeName     = null;

  /**
   * Holds one of the SORT_ constants. readProperty sets it from the last sorting property read,
   * and writeBody writes only SORT_BY_NAME, SORT_BY_VALUE and SORT_BY_EXPR.
   */
  private int          sortingType       = SORT_NONE;
  private String       sortingExpr       = StringUtils.EMPTY; // expression of sorting type =SORT_BY_EXPR

  private boolean      reverseScope      = false;

  private String       filter            = StringUtils.EMPTY;
  

  public AttributeSelector()
  {
  }

  /**
   * The vectors are cloned so the copy can add or remove entries on its own, but Vector.clone is
   * shallow, so both selectors share the same DsmAttribute and String items; attribute is shared
   * as well.
   */
  private AttributeSelector(AttributeSelector other) 
  {
    super(other);

    this.scope             = other.scope;
    this.resolvedAttributes       = (Vector)other.resolvedAttributes.clone();
    this.attributeNames    = (Vector)other.attributeNames.clone();
    this.includePassed     = other.includePassed;
    this.onlyUnknown       = other.onlyUnknown;

    this.attribute         = other.attribute;
    this.attributeName     = other.attributeName;

    this.sortingType       = other.sortingType;
    this.sortingExpr       = other.sortingExpr;

    this.reverseScope      = other.reverseScope;

    this.filter            = other.filter;
  }

  protected Group createBody() 
  {
    return new Body(this);
  }

  /**
   * An AreaBlock is accepted only when it matches this selector's type, any ControlElement or
   * nested AttributeSelector is accepted, and anything else is refused. The AreaBlock test runs
   * first, so it decides for a block even if the block is also one of the other kinds.
   */
  public boolean canAccept(BaseControl bc) 
  {
    if(bc instanceof AreaBlock)
      return bc.acceptsMatch(getType());
      
    else if(bc instanceof ControlElement)
      return true;

    else if(bc instanceof AttributeSelector)
      return true;

    return false;
  }

  public final int getScope()
  { 
    return scope; 
  }

  public final void setScope(int scope)
  { 
    this.scope = scope; 
  }

  public final DsmAttribute getAttribute()
  { 
    return attribute; 
  }

  public final void setAttribute(DsmAttribute attr)
  { 
    this.attribute     = attr; 
    this.attributeName = (attr != null) ? attr.getAttributeName() : null;
  }

  /**
   * Prefers the name of the resolved object and falls back to the stored name, for example after
   * setAttributeName or when the type did not resolve the name.
   */
  public final String getAttributeName()
  {
    return (attribute != null) ? attribute.getAttributeName() : attributeName;
  }

  /**
   * Drops the resolved object so that an old attribute does not shadow the new name; isContainer
   * resolves it again.
   */
  public final void setAttributeName(String attrName)
  { 
    this.attribute     = null; 
    this.attributeName = attrName;
  }

  /**
   * Returns the live vector, not a copy, so callers that change it change this selector.
   */
  public final Vector getResolvedAttributes()
  { 
    return resolvedAttributes; 
  }

  /**
   * Returns whether the list changed. It first compares sizes, then each item by identity. When
   * the items differ, the passed vector itself is kept, not copied.
   */
  public final boolean setAttributes(Vector resolvedAttributes)
  { 
    boolean modified = true;

    int size = resolvedAttributes.size();
    if(this.resolvedAttributes.size() == size)
    {
      modified = false;
      // Walks from the end and stops at the first index whose item is a different object.
      for(int i=size; --i >= 0; )
        if(this.resolvedAttributes.get(i) != resolvedAttributes.get(i))
        {
          modified = true;
          break;
        }
    }

    // Even with identical items, a name at the same index in attributeNames can differ. Example:
    // items [A, B] with stored names "A" and "X" give no identity change, but B's name is not "X",
    // so true is returned.
    if(!modified)
    {
      for(int i=size; --i >= 0; )
        if(!((DsmAttribute)resolvedAttributes.get(i)).getAttributeName().equals(attributeNames.get(i)))
        {
          modified = true;
          break;
        }
    }
    else
      this.resolvedAttributes = resolvedAttributes;

    // The names are rebuilt from the new list, so index i again names index i and any stored names
    // that did not resolve are dropped.
    if(modified)
    {
      this.attributeNames = new Vector(size);
      for(int i=0; i < size; ++i)
      {
        DsmAttribute attr = (DsmAttribute)resolvedAttributes.get(i);
        this.attributeNames.add(attr.getAttributeName());
      }
    }

    return modified;
  }

  public final boolean isIncludePassed()
  { 
    return includePassed; 
  }

  public final void setIncludePassed(boolean includePassed)
  { 
    this.includePassed = includePassed; 
  }

  public final boolean isOnlyUnknown()
  { 
    return onlyUnknown; 
  }

  public final void setOnlyUnknown(boolean onlyUnknown)
  { 
    this.onlyUnknown = onlyUnknown; 
  }

  public final int getSortingType()
  { 
    return sortingType; 
  }

  public final void setSortingType(int sortingType)
  { 
    this.sortingType = sortingType; 
  }

  public final String getSortingExpr()
  { 
    return sortingExpr; 
  }

  public final void setSortingExpr(String sortingExpr)
  { 
    this.sortingExpr = sortingExpr; 
  }

  public final boolean isReverseScope()
  { 
    return reverseScope; 
  }

  public final void setReverseScope(boolean reverseScope)
  { 
    this.reverseScope = reverseScope; 
  }

  public final String getFilter()
  { 
    return filter; 
  }

  public final void setFilter(String filter)
  { 
    this.filter = filter; 
  }

  public int getTypeId()
  {
    return 10;
  }

  /**
   * Builds the label as "<super kind> by <scope text>". Scopes without a case here, such as
   * SCOPE_SIMPLE_RULES, get only super.getKindName().
   */
  protected String getKindName()
  {
    String ddn = null;
    switch(scope)
    {
      default:
        break;
      case SCOPE_ENUMERATED:
          ddn = "<enumerated attributes>";
          break;

      case SCOPE_SELECTED:
        StringBuffer sb = new StringBuffer();
        // The list is cut to two names when the element has a description or a matching type set;
        // otherwise every resolved name is shown.
        int maxItems = (description.length() > 0 || matchingEt != null) ? 2 : Integer.MAX_VALUE;
        int itemNo = 0, size = resolvedAttributes.size();
        // itemNo ends as the number of names written, min(size, maxItems). Example: attributes A,
        // B and C with maxItems 2 give "'A', 'B', ..." because itemNo 2 is below size 3.
        for(int i=0, n=size; i < n &&  itemNo < maxItems; ++itemNo)
        {
          DsmAttribute attr = (DsmAttribute)resolvedAttributes.get(i++);
          if(itemNo > 0)
            sb.append(", ");
          sb.append('\'').append(attr.getDisplayName()).append('\'');
        }
        // With no resolved attributes the label is "???", for example when names were stored but
        // the type resolved none.
        if(itemNo > 0)
        {
          if(itemNo < size)
            sb.append(", ...");
          ddn = sb.toString();
        }
        else
          ddn = "???";
        break;

      case SCOPE_SELECTED_ENUMERATED:
        sb = new StringBuffer();
        itemNo = 0;
        size = resolvedAttributes.size();
        // Here the list is always cut to two names, whatever the description, and the enumerated
        // part is appended after " + ".
        for(int i=0, n=size; i < n &&  itemNo < 2; ++itemNo)
        {
          DsmAttribute attr = (DsmAttribute)resolvedAttributes.get(i++);
          if(itemNo > 0)
            sb.append(", ");
          sb.append('\'').append(attr.getDisplayName()).append('\'');
        }
        if(itemNo > 0)
        {
          if(itemNo < size)
            sb.append(", ...");
        }
        else
          sb.append("???");

        sb.append(" + ").append("<enumerated attributes>");  
        ddn = sb.toString();
        break;

      // Uses only the single attribute object, so a name that did not resolve shows as "???".
      case SCOPE_ATTR_VALUES:
        sb = new StringBuffer();
        sb.append("values of ");
        if(attribute != null)
          sb.append('\'').append(attribute.getDisplayName()).append('\'');
        else
          sb.append("???");
        ddn = sb.toString();
        break;

      case SCOPE_CURRENT_VALUES:
        ddn = "<values of current attribute>";
        break;
    }
    return (ddn != null) ? StringUtils.format("%1% by %2%", super.getKindName(), ddn) : super.getKindName();
  }
   
  public int getKind()
  {
    return KIND_ATTRIBUTE_ITERATOR;
  }
  
  public TemplateComponent copy()
  {
    return new AttributeSelector(this);
  }

  /**
   * After the parent handles the event, event type 4 triggers a new resolution through
   * isContainer; the returned change flag is not used here.
   */
  public void handleEvent(int type, Object[] data)
  { 
    super.handleEvent(type, data);
    if(type == 4)
      isContainer();
  }

  /**
   * Re-resolves attribute and resolvedAttributes by name, keeping attributeNames intact so names can
   * resolve again later. Returns true only if the change affects the current scope: resolvedAttributes
   * for the selected scopes, attribute for SCOPE_ATTR_VALUES.
   */
  public boolean isContainer()
  { 
    // changed1 tracks the single attribute and changed2 the list; the switch at the end reports
    // only the one that the scope uses.
    boolean changed1 = false, changed2 = false;
    ElementType ps = getType();
    if(ps != null)
    {
      // update the attribute object if it has been replaced in the type object
      DsmAttribute child = ps.getChild(attributeName);
      // If attributeName no longer resolves, attribute becomes null here while attributeName keeps
      // the name.
      if(attribute != child)
      {
        attribute = child;
        changed1  = true;
      }

      // j is the next slot to fill in resolvedAttributes and m is its old size. Existing slots are
      // reused in place, extra resolved names are appended, and anything past j is cut off, so the
      // list ends up holding exactly the resolvable names in name order.
      int j = 0, m = resolvedAttributes.size();
      for(int i=0, n=attributeNames.size(); i < n; ++i)
      {
        String attrName = (String)attributeNames.get(i);
        if((child = ps.getChild(attrName)) != null)
        {
          if(j < m)
          {
            if(resolvedAttributes.get(j) != child)
            {
              resolvedAttributes.set(j, child);
              changed2 = true;
            }
          }
          else
          {
            resolvedAttributes.add(child);
            changed2 = true;
          }

          ++j;
        }
      }

      // Example: names "x", "y" and "z", with y gone from the type and old list [X, Y, Z]. x keeps
      // slot 0, z replaces Y in slot 1, and the size is cut from 3 to 2.
      if(j < m)
        resolvedAttributes.setSize(j);
    }
    else
    {
      // Without a type nothing can resolve, so the object and the list are emptied while
      // attributeName and attributeNames are kept for a later type.
      if(attribute != null)
      {
        attribute = null;
        changed1  = true;
      }

      if(!resolvedAttributes.isEmpty())
      {
        resolvedAttributes.clear();
        changed2 = true;
      }
    }

    // Scopes other than the three named here report false, even when something was resolved again.
    switch(scope)
    {
      case SCOPE_SELECTED:
      case SCOPE_SELECTED_ENUMERATED:
        return changed2;

      case SCOPE_ATTR_VALUES:
        return changed1;
    }

    return false;
  }

  /**
   * Returns true when the code is handled here and otherwise passes it to the superclass. Lookups
   * use getType(), so a name resolves only if the type is set before the property is read.
   */
  public boolean readProperty(int code, TemplateTokenizer tp) throws TemplateException, IOException
  {
    // codes are hash codes of the property names
    switch(code)
    {
      case 78726708:
        scope = tp.readEnum(SCOPE_CODES);
        // Example: "all-attrs" is stored as SCOPE_ENUMERATED, so writeBody later writes
        // "enumerated-attrs" for it.
        switch(scope)
        {
          case SCOPE_ALL:
            scope = SCOPE_ENUMERATED;
            break;
          case SCOPE_ALL_SELECTED:
            scope = SCOPE_SELECTED_ENUMERATED;
            break;
        }
        break;

      case -1185587601:
        onlyUnknown = tp.readOptionalBoolean();
        break;

      case -313257549:
        includePassed = tp.readOptionalBoolean();
        break;

      // Names are appended to both vectors rather than replacing them, so reading this property
      // twice concatenates the lists. Every name is kept even when no type is set.
      case -1474683348:
        {
          ElementType ps = getType();
          if(ps != null)
            for(Enumeration elems = tp.readStringList().elements(); elems.hasMoreElements(); )
            {
              String attrName = (String)elems.nextElement();
              attributeNames.add(attrName);
              DsmAttribute attr = ps.getChild(attrName);
              if(attr != null)
                resolvedAttributes.add(attr);
            }
          else
            for(Enumeration elems = tp.readStringList().elements(); elems.hasMoreElements(); )
            {
              String attrName = (String)elems.nextElement();
              attributeNames.add(attrName);
            }
        }
        break;

      case 2019825:
        attributeName = tp.readString();
        ElementType ps = getType();
        attribute = (ps != null) ? ps.getChild(attributeName) : null;
        break;

      case -1852660328:
        // A false value leaves sortingType untouched.
        if(tp.readOptionalBoolean())
          sortingType = SORT_BY_NAME;
        break;

      case -1590507548:
        if(tp.readOptionalBoolean())
          sortingType = SORT_BY_VALUE;
        break;

      case -1828337680:
        // A blank expression is stored but does not switch sortingType to SORT_BY_EXPR.
        sortingExpr = tp.readExpression();
        if(StringUtils.isNotBlank(sortingExpr))
          sortingType = SORT_BY_EXPR;
        break;

      case 1782705783:
        reverseScope = tp.readOptionalBoolean();
        break;

      case 2073804664:
        filter = tp.readExpression();
        break;

      default:
        return super.readProperty(code, tp);
    }
    return true;
  }

  /**
   * Writes the base properties first, then SCOPE and only the fields that the scope uses. Defaults
   * such as includePassed true are left out and come back as the field initial values on reading.
   */
  protected void writeBody(TemplateDumpWriter out)
  {
    super.writeBody(out);

    out.writeIndexedString(scope, SCOPE_CODES, "SCOPE");
    switch(scope)
    {
      case SCOPE_ENUMERATED:
        if(!includePassed)
          out.writeBoolean(includePassed, "EXCL_PASSED");

        if(onlyUnknown)
          out.writeBoolean(onlyUnknown, "ONLY_UNKN");
        
        break;

      case SCOPE_SELECTED:
      case SCOPE_SELECTED_ENUMERATED:
        // Writes the stored names, so names that did not resolve are kept.
        out.writeEnumerationRaw(attributeNames.elements(), "ATTR_LIST");
        break;

      case SCOPE_ATTR_VALUES:
        if(attributeName != null)
          out.writeNameRef(attributeName, "ATTR");
        break;
    }

    // Other sorting types, such as SORT_BY_ATTR, are not written.
    switch(sortingType)
    {
      case SORT_BY_NAME:
        out.writeBoolean(true, "SORTING_BY_NAME");
        break;

      case SORT_BY_VALUE:
        out.writeBoolean(true, "SORTING_BY_VALUE");
        break;

      case SORT_BY_EXPR:
        if(StringUtils.isNotBlank(sortingExpr))
          out.writeQuoted(sortingExpr, "SORTING_EXPR");
        break;

    }

    if(reverseScope)
      out.writeBoolean(reverseScope, "REVERSE_SCOPE");

    if(StringUtils.isNotBlank(filter))
      out.writeQuoted(filter, "FILTER");
  }
}
