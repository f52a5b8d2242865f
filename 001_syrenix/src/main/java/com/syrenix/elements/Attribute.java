package com.syrenix.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an attribute of an element type.
 */
public final class Attribute
extends DSMField
implements Comparable
{
  private DSMModel typeContext; // type context of the owner
  private ElementType owner; // an owner (containing) element type
  private DSMElementAttribute attribute;
  private String attrName;


  /**
   * Constructor.
   *
   * @param owner the element type owning the attribute.
   * @param attr a DSM Attribute to wrap.
   *
   * @throws DSMException if the attribute cannot be initialized.
   */
  public Attribute(ElementType owner, DSMElementAttribute attr)
  throws DSMException
  {
    // A calculated attribute's formula is compiled here against the owner's type context. A bad
    // formula therefore fails construction with a DSMException naming the attribute, the owner and
    // the expression.
    super(attr);

    this.typeContext = owner.registry;
    this.owner = owner;
    this.attribute = attr;
    this.attrName = attr.getName();

    if (formulaExpr != null) try {
      compileFormula(typeContext);
    } catch (FlexQueryException ex) {
      String msg = StringUtils.format("Invalid formula expression for calculated " +
            "attribute '%1%' in ElementType '%2%':\n'%3%'\n%4%",
             new String[] { attrName, this.owner.getName(), formulaExpr, ex.getMessage() });

      throw new DSMException(msg);
    }
  }


  /**
   * Return an owner element type of this attribute.
   *
   * @return an owner element type of this attribute.
   */
  public ElementType getOwner()  {  return this.owner;  }


  public DSMElementAttribute getAttribute()   { return attribute; }


  public String getAttrName() {  return attrName;  }


  public String getDisplayName()   { return attribute.getLabel();  }


  public boolean isHidden() {  return !attribute.isEditable();  }

  public boolean isRequired() {  return !attribute.isOptional();  }


  /**
   * Sorted by display name, ignoring case. AttributeTable.sortedList orders its result by this.
   */
  public int compareTo(Object obj)
  {
    return getDisplayName().compareToIgnoreCase(((Attribute) obj).getDisplayName());
  }


  /**
   * Looks up documentation text. Without an owner it is the attribute's URL pattern, else the
   * generic "*" entry. With an owner it is the owner's entry, else the first non-empty entry among
   * the bases returned by collectBases. Never returns null.
   */
  private String computeValue(ElementType owner)
  {
    String  value, idrVal = null;

    if (owner == null) {
      value = attribute.getDescription();
      if (value == null || value.length() == 0)
        value = typeContext.definition.getAttrDoc(attrName, null);
    } else {
      value = typeContext.definition.getAttrDoc(attrName, owner);


      // search documentation inherited from supertypes of this attribute for 'owner' ElementType:

      if (value.length() == 0) {
        Vector v = owner.collectBases(new Vector());
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
          ElementType elem = (ElementType) e.nextElement();

          value = typeContext.definition.getAttrDoc(attrName, elem);

          if (value.length() > 0) {
            break;
          }
        }
      }
    }

    return value != null ? value : StringUtils.EMPTY;
  }


  /**
   * Return an HTML representation of this attribute.
   *
   * @param idr an ElementType to show attribute with respect to.
   * @return an HTML representation of this attribute.
   */
  public String toHtml(ElementType idr)
  {
    StringBuffer buff = new StringBuffer();

    buff.append("<table border=0 cellpadding=0 valign=top>");

    // row templates: %1% is the label, %2% the value
    String fmtLine   = "<tr><td width=90><font size=\"-1\"><b>%1%</b></font></td><td>%2%</td></tr>";
    String objLine   = StringUtils.format(fmtLine, "%1%", "<code>%2%</code>");
    String idrLine   = StringUtils.format(fmtLine, "%1%", "<i>%2%</i>");
    String colorLine = StringUtils.format(objLine, "%1%", "<font color=\"blue\">%2%</font>");

    buff.append(StringUtils.format(objLine,   "Attribute:", StringUtils.escapeHtml(attrName)));
    if (!getDisplayName().equals(attrName))
      buff.append(StringUtils.format(objLine, "Display&nbsp;Name:",
              StringUtils.escapeHtml(getDisplayName())));
    buff.append(StringUtils.format(objLine,   "Owner:", idr.getName()));
    // A union lists per-member documentation below, so no "Inherited From" row is shown for it.
    if (idr != owner && !(idr instanceof UnionType)) {
      buff.append(StringUtils.format(objLine, "Inherited&nbsp;From:", owner.getName()) );
    }

    super.appendDescription(buff, objLine, idrLine, colorLine);
    
    buff.append("</table>");

    // For a union, each member with its own text gets a titled section. The generic text is added
    // before those sections only when some member had none.
    if (idr instanceof UnionType) {
      StringBuffer tmp = new StringBuffer();
      String frame1 = "<p><u>As attribute of <code>%1%</code></u>:<p>";
      int n = 0;

      ElementType[] members = ((UnionType) idr).getMembers();
      for (int i = 0; i < members.length; i++) {
        String  value = computeValue(members[i]);
        if (value.length() > 0) {
          tmp.append(StringUtils.format(frame1, members[i].getName()));
          tmp.append(value);
          n += 1;
        }
      }
      
      if (n < members.length) {
        String value = computeValue((ElementType) null);
        if (value.length() > 0)
          buff.append("<p>").append(value);
      }
      
      buff.append(tmp.toString());
    } else {
      String  descr = computeValue(idr);
      if (descr.length() == 0) // try generic documentation
        descr = computeValue((ElementType) null);
      
      if (descr.length() > 0)
        buff.append("<p>").append(descr);
    }

    if (multiValued) {
      buff.append("<p>");
      buff.append(FileUtil.readResourceAsString(
        getClass(), "/com/syrenix/resources/doc/refs/list_data_types.htm"));
    }

    return buff.toString();
  }


  public String toString()
  {
    return getDisplayName();
  }


  /**
   * Attributes are equal when their names, value types and required flags match.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof Attribute)) return false;
    
    Attribute  a = (Attribute) o;
    String  name = getAttrName();
    
    if (name == null || !name.equals(a.getAttrName())) return false;
    if (getValueType() != a.getValueType()) return false;
    if (isRequired() != a.isRequired()) return false;

    return true;
  }

}
