/*
 * Section component with a scope mode, and typeName shows what each mode covers: enumerated
 * attributes (0), a listed set (1), the listed set plus enumerated ones (2), the values of one
 * attribute (3), or the values of the current attribute (4). readAttribute resolves attribute
 * names against the child index of getContextType(), so names read while no context type is set
 * are not kept. writeAttributes writes SCOPE first, then only the fields that apply to that scope
 * and sort mode, and then the Section's own attributes. handleEvent looks up the single attribute
 * again when event 5 arrives.
 */
package com.syrenix.template;

import com.syrenix.api.template.TemplateException;
import com.syrenix.elements.Attribute;
import com.syrenix.elements.AttributeTable;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;

/**
 * The scope filter component.
 *
 */
public class ScopeFilter extends Section
{
   /**
    * typeName and writeAttributes handle codes 0–4; any other code gives the plain section title
    * and writes only SCOPE.
    */
   private int scope = 0;                           // scope mode code
   /**
    * Written only for scope 1 or 2. On read it holds only names that resolve in the child index of
    * getContextType().
    */
   private AttributeTable attrs = new AttributeTable();         // attributes of the scope list
   /**
    * Defaults to true; it is written only for scope 0, and only as EXCL_PASSED=false.
    */
   private boolean exclPassed = true;
   private boolean onlyUnknown = false;
   /**
    * The single attribute for scope 3, stored resolved and written back by its getAttrName().
    */
   private Attribute attribute = null;
   private int sortMode = 0;                        // 4 = by expression, 5 = by name, 6 = by value
   private String sortExpr = StringUtils.EMPTY;     // sorting expression (used if 'sortMode==4')
   private boolean reverseScope = false;            // reverse scope flag
   private String filter = StringUtils.EMPTY;

   public ScopeFilter()
   {
   }

   private ScopeFilter(ScopeFilter src)
   {
      super(src);

      scope = src.scope;
      // The table is cloned so the copy's list can change on its own, while the single attribute
      // object stays shared.
      attrs = (AttributeTable) src.attrs.clone();
      exclPassed = src.exclPassed;
      onlyUnknown = src.onlyUnknown;
      attribute = src.attribute;
      sortMode = src.sortMode;
      sortExpr = src.sortExpr;
      reverseScope = src.reverseScope;
      filter = src.filter;
   }

   protected CollapsibleGroup createBody()
   {
      // The body is a Copier, whose cloneFor builds a new Copier from this one for the ScopeFilter
      // given as context.
      return new Copier(this);
   }

   /**
    * A Spacer is accepted only if it matches getContextType(). GridItem and nested ScopeFilter are
    * always accepted, and anything else is rejected.
    */
   public boolean accepts(StockSection cmp)
   {
      if (cmp instanceof Spacer)
         return cmp.isMatching(getContextType());

      if (cmp instanceof GridItem)
         return true;

      if (cmp instanceof ScopeFilter)
         return true;

      return false;
   }

   public int getScope()
   {
      return (scope);
   }

   public void setScope(int i)
   {
      scope = i;
   }

   public Attribute getAttribute()
   {
      return (attribute);
   }

   public void setAttribute(Attribute i)
   {
      attribute = i;
   }

   public AttributeTable getAttrs()
   {
      return (attrs);
   }

   public boolean isExclPassed()
   {
      return (exclPassed);
   }

   public void setExclPassed(boolean b)
   {
      exclPassed = b;
   }

   public boolean isOnlyUnknown()
   {
      return onlyUnknown;
   }

   public void setOnlyUnknown(boolean b)
   {
      onlyUnknown = b;
   }

   public int getSortMode()
   {
      return (sortMode);
   }

   public void setSortMode(int i)
   {
      sortMode = i;
   }

   public String getSortExpr()
   {
      return (sortExpr);
   }

   public void setSortExpr(String s)
   {
      sortExpr = s;
   }

   public boolean isReverseScope()
   {
      return (reverseScope);
   }

   public void setReverseScope(boolean b)
   {
      reverseScope = b;
   }

   public String getFilter()
   {
      return (filter);
   }

   public void setFilter(String s)
   {
      filter = s;
   }

   public int getKind()
   {
      return (10);
   }

   protected String typeName()
   {
      String sname = null;
      int cnt;

      switch (scope)
      {
         case 0:
            sname = "<enumerated attributes>";
            break;
         case 1:
            StringBuffer buf = new StringBuffer();
            // Scope 1 lists every attribute unless a description or matching target is set, in
            // which case it lists the first two. Example: attributes A, B, C with a description
            // give 'A', 'B', ...; an empty list leaves sname null and the plain section title.
            int maxcount = (description.length() > 0 || matchingTarget != null) ? 2 : Integer.MAX_VALUE;
            cnt = 0;
            for (Enumeration en = attrs.orderedElements(); en.hasMoreElements() && cnt < maxcount; cnt++)
            {
               Attribute curr = (Attribute) en.nextElement();
               if (cnt > 0)
                  buf.append(", ");
               buf.append('\'').append(curr.getDisplayName()).append('\'');
            }
            if (cnt > 0)
            {
               if (cnt < attrs.count())
                  buf.append(", ...");
               sname = buf.toString();
            }
            break;
         case 2:
            buf = new StringBuffer();
            cnt = 0;
            // Scope 2 shows at most two names followed by " + <enumerated attributes>"; with no
            // names only "<enumerated attributes>" remains.
            for (Enumeration en = attrs.orderedElements(); en.hasMoreElements() && cnt < 2; cnt++)
            {
               Attribute curr = (Attribute) en.nextElement();
               if (cnt > 0)
                  buf.append(", ");
               buf.append('\'').append(curr.getDisplayName()).append('\'');
            }
            if (cnt > 0)
            {
               if (cnt < attrs.count())
                  buf.append(", ...");
               buf.append(" + ");
            }
            buf.append("<enumerated attributes>");
            sname = buf.toString();
            break;
         case 3:
            // Example: "values of 'Price'", or "values of '???'" when no attribute is set.
            String aname = attribute != null ? attribute.getDisplayName() : "???";
            sname = StringUtils.format("values of '%1%'", aname);
            break;
         case 4:
            sname = "<values of current attribute>";
            break;
      }

      // The title is the section's own title, then " by ", then the scope text.
      if (sname != null)
         return StringUtils.format("%1% by %2%", super.typeName(), sname);
      else
         return super.typeName();
   }

   public int getComponentType()
   {
      // AttributeWriter.writeComponent indexes the open and close tag tables with this value.
      return 3;
   }

   public TemplateComponent copy()
   {
      return new ScopeFilter(this);
   }

   public void handleEvent(int eventId, Object info[])
   {
      super.handleEvent(eventId, info);

      // The stored attribute is looked up again by name in the current context type's child index;
      // it becomes null when there is no context type or the name is missing there. The attrs
      // table is not looked up again.
      if (eventId == 5)
      {
         ElementType parentType = getContextType();
         if (attribute != null)
            attribute = parentType != null ? parentType.getChildIndex().get(attribute.getAttrName()) : null;
      }
   }

   // attrId is the hash code of the attribute name
   public boolean readAttribute(int attrId, TemplateTokenizer st) throws TemplateException, IOException
   {
      switch (attrId)
      {
         case 78726708: // SCOPE
            scope = st.readEnum(TemplateConstants.scopeNames);

            switch (scope)
            {
               // codes 9 and 10 are read as 0 and 2
               case 9:
                  scope = 0;
                  break;
               case 10:
                  scope = 2;
                  break;
            }
            return true;

         case -1474683348: // ATTR_LIST
            // Each listed name is resolved and added to attrs, which is not cleared first; names
            // that are not found are dropped. Without a context type the list is still read so the
            // tokenizer moves past it.
            if (getContextType() != null)
            {
               AttributeTable index = getContextType().getChildIndex();
               for (Enumeration attrNames = st.readStringList().elements(); attrNames.hasMoreElements();)
               {
                  String aName = (String) attrNames.nextElement();
                  Attribute attr = index.get(aName);
                  if (attr != null)
                     attrs.put(attr);
               }
            }
            else
               st.readStringList();
            return true;

         case -313257549: // EXCL_PASSED
            exclPassed = st.readOptionalBoolean();
            return true;

         case -1185587601: // ONLY_UNKN
            onlyUnknown = st.readOptionalBoolean();
            return true;

         case 2019825: // ATTR
            // The value is always read; without a context type the attribute keeps its previous
            // value.
            String aName = st.readStringValue();
            if (getContextType() != null)
               attribute = getContextType().getChildIndex().get(aName);
            return true;

         case -1852660328: // SORTING_BY_NAME
            // A false value leaves sortMode unchanged, so when several sorting attributes appear
            // the last true one decides.
            if (st.readOptionalBoolean())
               sortMode = 5;
            return true;

         case -1590507548: // SORTING_BY_VALUE
            if (st.readOptionalBoolean())
               sortMode = 6;
            return true;

         case -1828337680: // SORTING_EXPR
            // The trimmed expression is stored even when blank, but only a non-blank one switches
            // sortMode to 4.
            sortExpr = st.readStringValue().trim();
            if (StringUtils.isNotBlank(sortExpr))
               sortMode = 4;
            return true;

         case 1782705783: // REVERSE_SCOPE
            reverseScope = st.readOptionalBoolean();
            return true;

         case 2073804664: // FILTER
            filter = st.readStringValue();
            return true;

         default:
            return super.readAttribute(attrId, st);
      }
   }

   public void writeAttributes(AttributeWriter out)
   {
      out.writeEnum(scope, TemplateConstants.scopeNames, "SCOPE");

      switch (scope)
      {
         case 0:
            // Each scope 0 flag is written only when it differs from its default: EXCL_PASSED when
            // false, ONLY_UNKN when true.
            if (!exclPassed)
               out.writeFlag(exclPassed, "EXCL_PASSED");
            if (onlyUnknown)
               out.writeFlag(onlyUnknown, "ONLY_UNKN");
            break;

         case 1:
         case 2:
            // The names are written unquoted in table order, e.g. ATTR_LIST={a;b}.
            out.writeValues(attrs.orderedNames(), "ATTR_LIST");
            break;

         case 3:
            if (attribute != null)
               out.writeString(attribute.getAttrName(), "ATTR");
            break;
      }

      switch (sortMode)
      {
         case 4:
            // With mode 4 and a blank expression nothing is written, so a freshly read ScopeFilter
            // ends up with sortMode 0.
            if (StringUtils.isNotBlank(sortExpr))
               out.writeString(sortExpr, "SORTING_EXPR");
            break;
         case 5:
            out.writeFlag(true, "SORTING_BY_NAME");
            break;
         case 6:
            out.writeFlag(true, "SORTING_BY_VALUE");
            break;
      }

      if (reverseScope)
         out.writeFlag(reverseScope, "REVERSE_SCOPE");

      if (StringUtils.isNotBlank(filter))
         out.writeString(filter, "FILTER");

      // The Section's own attributes follow the scope-specific ones.
      super.writeAttributes(out);
   }

   /**
    * Body block that adds only copying: cloneFor casts the new context to ScopeFilter, so another
    * context type throws ClassCastException, and passes it with this block to the BodyBlock copy
    * constructor.
    */
   private static final class Copier extends Section.BodyBlock
   {
      public Copier(ScopeFilter parent)
      {
         super(parent);
      }

      private Copier(ScopeFilter p, Copier copier)
      {
         super(p, copier);
      }

      public GroupElement cloneFor(TemplateContext cx)
      {
         return new Copier((ScopeFilter) cx, this);
      }
   }

}
// end ScopeFilter
