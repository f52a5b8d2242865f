package com.syrenix.dsm;

import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DataModel;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.CalcValue;
import com.syrenix.generator.DSMElementMatcher;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.FormulaValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Element type of the internal Document Structure Model used by the generator. It wraps a
 * <code>DSMElementType</code> and holds its resolved base types, member (child) types and attributes.
 */
public class DocElementType extends ElementAttribute implements Comparable, GOMElementType {
   /**
    * Constant for empty array of DocElementType.
    */
   public static final DocElementType[] EMPTY = new DocElementType[0];

   /*
    * Registry.
    */
   /**
    * Type registry.
    */
   protected ElementTypeRegistry model;

   /**
    * Unique index of this type in the registry; the IntHashMap sets in this class use it as key,
    * and slot 0 holds the registry's null type in fillDescendants.
    */
   int index;

   /**
    * Compare by names. Wildcard types go first.
    */
   public static final Comparator NAME_ORDER = new Comparator() {
      @Override
	public int compare(Object a, Object b) {
         // Wildcards go first; all other types compare by toString(), the plural display name,
         // ignoring case.
         if (a == b)
            return 0;
         DocElementType ta = (DocElementType) a;
         if (ta.isWildcard())
            return -1;
         DocElementType tb = (DocElementType) b;
         if (tb.isWildcard())
            return 1;
         return ta.toString().compareToIgnoreCase(tb.toString());
      }
   };

   /**
    * Single-element array holding this type.
    */
   public DocElementType[] self = new DocElementType[] { this };

   /*
    * Standard data.
    */

   /**
    * DsmElementType associated with this DocType.
    */
   protected DSMElementType dsmType = null;

   /**
    * Non-qualified local name.
    */
   protected String name = null;

   /**
    * Global element name.
    */
   protected String globalName = null;

   /**
    * Sub-element types.
    */
   DocElementType subs = null;

   /**
    * Peer element types.
    */
   DocElementType peers = null;

   /**
    * Is this a local element type.
    */
   private boolean local = false;

   /**
    * Filter expression.
    */
   private String filter = null;

   /**
    * Compiled filter.
    */
   private FlexQuery filterQuery = null;

   /**
    * True when this type has a non-empty filter or any base has one.
    */
   private boolean hasFilter = false;

   /**
    * Base types.
    */
   private DocElementType[] bases = null;

   /**
    * Inheritance mode for each base type.
    */
   private int[] baseModes = null;

   /*
    * Attributes.
    */

   /**
    * Attributes of this type.
    */
   protected AttributeMap attributes = null;

   /*
    * Dependencies.
    */

   /**
    * Element children set.
    */
   protected DocElementType[] members = EMPTY;

   /**
    * Child links by child name.
    */
   protected HashMap childLinks = new HashMap();

   /**
    * Accepts any element.
    */
   protected boolean acceptsAny = false;

   /**
    * Not a wildcard and not a base of any other type.
    */
   private boolean concrete = false;

   /**
    * Is a base of a type that has several bases.
    */
   private boolean unionInheritance = false;

   /**
    * Can contain itself as a nested member.
    */
   private boolean cyclic = false;

   /**
    * Referenced as a child by another type.
    */
   private boolean referenced = false;

   /**
    * Whether the type is hidden.
    */
   boolean hidden = false;

   /*
    * Status flags.
    */

   /**
    * Base types resolved.
    */
   private boolean resolved = false;

   /**
    * Members and attributes built.
    */
   private boolean built = false;

   /**
    * Checked for presence of cycles.
    */
   private boolean cycleChecked = false;

   /**
    * Formula value when the formula compiles to a query, otherwise the matcher for the DSM type.
    */
   private CalcValue calcValue;

   /**
    * Creates an instance of DocElementType for a DSM element type.
    */
   DocElementType(ElementTypeRegistry model, int idx, DSMElementType type) throws DSMException {
      super(type);
      this.model = model;
      this.index = idx;

      dsmType = type;
      // The back link lets acceptsElement map an element's DSM type to its DocElementType.
      type.setGeneratorType(this);

      name = type.getName();
      globalName = type.getDisplayName();
      local = type.isContainer();

      filter = type.getPrefix();
      if (filter != null) {
         // An empty filter counts as no filter.
         if (StringUtils.isBlank(filter)) {
            filter = null;
         } else {
            hasFilter = true;
         }
      }

      // Needs model and dsmType set above. It runs before resolveBases, so a formula inherited
      // later is not compiled into calcValue.
      computeValue();

      attributes = new AttributeMap(this, dsmType.getAttributeDefs());
      // Starts true for non-wildcards; resolveBases clears it for every type used as a base.
      concrete = !isWildcard();
   }

   /**
    * Creates an instance of DocElementType without a DSM element type.
    */
   DocElementType(ElementTypeRegistry model, int idx) {
      this.model = model;
      this.index = idx;

      // dsmType stays null here, which hasDsmType reports; name, filter and bases stay unset and
      // concrete stays false.
      calcValue = DSMElementMatcher.forType(null);

      attributes = new AttributeMap();
   }

   /**
    * Gets the enclosing model of this element type.
    */
   public final ElementTypeRegistry getModel() {
      return model;
   }

   /**
    * Gets the non-qualified local name.
    */
   public String getName() {
      return name;
   }

   /**
    * Is this a leaf.
    */
   public final boolean isLeaf() {
      // subs and peers head two singly linked chains; collectSubs walks each chain through the
      // same field.
      return (subs == null && peers == null);
   }

   /**
    * Collect subtypes including peers.
    */
   public final void collectSubs(Vector subs) {
      // The parameter hides the subs field; the chain starts from the field.
      DocElementType xt = this.subs;
      while (xt != null) {
         subs.add(xt);
         xt = xt.subs;
      }

      xt = peers;
      while (xt != null) {
         subs.add(xt);
         xt = xt.peers;
      }
   }

   /**
    * Gets the global element name.
    */
   public String getGlobalName() {
      return globalName;
   }

   /**
    * Gets the display name from the DSM element type, or the local name if it has none.
    */
   public String resolveDisplayName(boolean plural) {
      String res = dsmType.getNameFor(plural);
      // A null or empty display name falls back to the local name.
      return (res == null || res.length() <= 0) ? name : res;
   }

   /**
    * Gets the display name.
    */
   public String getDisplayName() {
      return resolveDisplayName(true);
   }

   /**
    * Gets the print name, or the local name if there is none.
    */
   public String getPrintName() {
      String name = dsmType.getTitle();
      return (name == null || name.length() <= 0) ? this.name : name;
   }

   /**
    * Get the unique integer index of this DocElementType within the owner ET-registry.
    */
   public final int getIndex() {
      return index;
   }

   /**
    * Is local element type.
    */
   public final boolean isLocal() {
      return local;
   }

   /**
    * Has DSM element type.
    */
   public final boolean hasDsmType() {
      return (dsmType != null);
   }

   /**
    * Is this type abstract.
    */
   public boolean isAbstract() {
      return dsmType != null && dsmType.isValueType();
   }

   /**
    * Is this type neither a wildcard nor a base of another type.
    */
   public final boolean isConcrete() {
      return concrete;
   }

   /**
    * Is this instance of a wildcard element type?
    */
   public boolean isWildcard() {
      return false;
   }

   /**
    * Is this instance of a union type?
    */
   public boolean isUnion() {
      return false;
   }

   /**
    * Gets the underlying DsmElementType.
    */
   public final DSMElementType getDSMElementType() {
      return dsmType;
   }

   /**
    * Get the Dsm Session
    */
   public final DataModel getDsmSession() {
      return model.dsmModel;
   }

   /**
    * Gets the direct base types, or <code>null</code> if there are none.
    */
   public final GOMElementType[] getBaseTypes() {
      return bases;
   }

   /**
    * Whether there are any base types.
    */
   final boolean hasBases() {
      // bases is null only when the DSM type gives no base references; an empty reference array
      // yields an empty, non-null array.
      return (bases != null);
   }

   /**
    * Builds the HTML description of this type, either of its own or as a child of the specified
    * parent type.
    * 
    * @param vet
    *            parent element type, or <code>null</code> for the own description
    * @return description text
    */
   private String describeFor(DocElementType vet) {
      String descr = null;
      String vetName = getName();
      if (vet == null) {
         if (dsmType != null)
            descr = dsmType.getDocumentation();
         if (descr == null || descr.length() == 0)
            descr = model.dsmContext.getDocForElement(vetName);
      } else {
         TypeReference vt = (TypeReference) vet.childLinks.get(vetName);

         if (vt != null) {
            // Links with bit 2 come from rebuildMembers for a base of an actual member; they are
            // described by listing those members instead of their own documentation.
            if ((vt.flags & 2) == 0) {
               StringBuffer buf = new StringBuffer();

               // Uses the documentation of the first base of the parent that has any for this
               // child name, then stops.
               Enumeration bt = vet.collectBases(new Vector()).elements();
               while (bt.hasMoreElements()) {
                  DocElementType ve = (DocElementType) bt.nextElement();
                  String bdoc = model.dsmContext.getChildDoc(vetName, ve);
                  if (bdoc.length() > 0) {
                     StringUtils
                           .substitutePlaceholders(
                                 buf,
                                 "Inherited from its base Element Type:<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                                 "#006666", ve.getName());
                     buf.append(bdoc);
                     break;
                  }
               }

               // Without base documentation, names the type the link was inherited from when that
               // differs from the parent.
               if (buf.length() == 0 && vt.parent != null && vt.parent != vet) {
                  /*
                   * Show info about the base type
                   */
                  StringUtils.substitutePlaceholders(buf,
                        "Inherited from its base Element Type:<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                        "#006666", vt.parent.getName());
               }

               // The link's handler name, when not empty, is used as the text before the context's
               // child doc.
               String doc = vt.getHandlerName();
               if (doc == null || doc.length() == 0)
                  doc = model.dsmContext.getChildDoc(vetName, vet);
               if (doc.length() > 0) {
                  if (buf.length() > 0)
                     buf.append("<p>");
                  buf.append(doc);
               }

               if (vt.getHandlerValue() != null) {
                  if (buf.length() > 0)
                     buf.append("<p>");
                  String msg;
                  if ((vt.getHandlerFlags() & 2) != 0) {
                     msg = "<i>Has a special Fixed Value (see above).</i>";
                  } else {
                     msg = "<i>Has a special Default Value (see above).</i>";
                  }
                  buf.append(msg);
               }
               descr = buf.toString();

            } else {
               Vector unions = new Vector();
               // Collects the parent's members that inherit from this type, that is the members
               // this link was added for.
               for (int i = vet.members.length; --i >= 0;) {
                  DocElementType c = vet.members[i];
                  if (this.isInheritedBy(c))
                     unions.add(c);
               }
               Collections.sort(unions, NAME_ORDER);
               String msg = FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/added_as_base_et.htm");
               descr = StringUtils.format(msg, StringUtils.escapeHtml(StringUtils.joinWithString(unions, ", ")));
            }
         }
      }
      // Never returns null, so callers test length() directly.
      return (descr != null ? descr : StringUtils.EMPTY);
   }

   public String buildHtmlDoc(DocElementType contextType) {
      StringBuffer buf = new StringBuffer();

      buf.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");

      String mrefFmt = "<tr><td width=90><font "
            + "size=\"-1\"><b>%1%&nbsp;</b></font></td><td valign=\"bottom\">%2%</td></tr>";
      // Each variant keeps %1% for the label and wraps %2% for the value; refCode, for example,
      // gets a value cell of "<code>%2%</code>".
      String refCode = StringUtils.format(mrefFmt, "%1%", "<code>%2%</code>");
      String refItalic = StringUtils.format(mrefFmt, "%1%", "<i>%2%</i>");
      // refBrown wraps the value in a blue font inside the code element.
      String refBrown = StringUtils.format(refCode, "%1%", "<font color=\"blue\">%2%</font>");

      String name = getName();
      if (isUnion()) {
         StringUtils.substitutePlaceholders(buf, refCode, "Union&nbsp;Type:", StringUtils.escapeHtml(getName()));
      } else {
         StringUtils.substitutePlaceholders(buf, refCode, "Element&nbsp;Type:", StringUtils.escapeHtml(name));
         String displayName = getDisplayName();
         if (!displayName.equals(name))
            StringUtils.substitutePlaceholders(buf, refCode, "Display&nbsp;Name:", StringUtils.escapeHtml(displayName));
      }

      if (isAbstract())
         StringUtils.substitutePlaceholders(buf, refItalic, "Abstract:", "(see description below)");

      if (isLocal()) {
         StringUtils.substitutePlaceholders(buf, refItalic, "Local:", "(see description below)");
         StringUtils.substitutePlaceholders(buf, refCode, "Global&nbsp;Name:", StringUtils.escapeHtml(getGlobalName()));
      }

      Vector extBaseTypes = null;
      if (bases != null) {
         StringUtils.substitutePlaceholders(buf, refCode, "Extends:", StringUtils.escapeHtml(StringUtils.joinWithString(bases, ", ")));
         extBaseTypes = collectBases(new Vector());
         // All transitive bases are listed only when they add something beyond the direct ones.
         if (extBaseTypes.size() > bases.length) {
            StringUtils.substitutePlaceholders(buf, refCode, "All&nbsp;Bases:",
                  StringUtils.escapeHtml(StringUtils.joinWithString(extBaseTypes, ", ")));
         }
      }

      // Every type inherits from a wildcard, so a heir list would name every type.
      Vector heirs = isWildcard() ? ArrayUtil.EMPTY_VECTOR : findHeirs();
      if (!heirs.isEmpty()) {
         Collections.sort(heirs, NAME_ORDER);
         StringUtils.substitutePlaceholders(buf, refCode, "All&nbsp;Heirs:", StringUtils.escapeHtml(StringUtils.joinWithString(heirs, ", ")));
      }

      if (!isWildcard() && model.dsmContext.showsContainingTypes(name)) {
         IntHashMap cs = findContainers();
         if (!cs.isEmpty()) {
            Vector ts = new Vector(cs.values());
            Collections.sort(ts, NAME_ORDER);
            StringBuffer sb = new StringBuffer();
            for (int i = 0, cnt = ts.size(); i < cnt;) {
               DocElementType te = (DocElementType) ts.get(i++);
               // Containers whose base is also a container are shown grayed
               boolean ok = true;
               if (te.bases != null) {
                  for (int j = te.bases.length; --j >= 0;) {
                     if (cs.contains(te.bases[j].index)) {
                        ok = false;
                        break;
                     }
                  }
               }
               if (!ok)
                  sb.append("<font color=\"#666666\">");
               sb.append(StringUtils.escapeHtml(te.toString()));
               // The separator goes before the closing font tag, so a grayed entry's comma is gray
               // too; no separator follows the last entry.
               if (i < cnt)
                  sb.append(", ");
               if (!ok)
                  sb.append("</font>");
            }
            StringUtils.substitutePlaceholders(buf, refCode, "Contained&nbsp;in:", sb.toString());
         }
      }

      // A union context has no single link for this name, so no link is passed.
      TypeReference link = (contextType != null && !contextType.isUnion() ? (TypeReference) contextType.childLinks
            .get(name) : null);
      super.appendDescription(buf, refCode, refItalic, refBrown, link);
      buf.append("</table>");

      String descr = describeFor(null);
      if (descr.length() > 0)
         buf.append("<p>").append(descr);

      String ident = "<p><u>As child of <code>%1%</code></u>:<p>";

      if (contextType != null) {
         // For a union context, a section is added for each member of the union that yields a
         // description.
         if (contextType.isUnion()) {

            UnionType unionType = (UnionType) contextType;
            DocElementType[] members = unionType.getMembers();
            for (int i = 0; i < members.length; i++) {
               DocElementType m = members[i];

               descr = describeFor(m);
               if (descr.length() > 0) {
                  StringUtils.substitutePlaceholder(buf, ident, m.getName());
                  buf.append(descr);
               }
            }

         } else {
            // Single parent context type
            descr = describeFor(contextType);
            if (descr.length() > 0) {
               StringUtils.substitutePlaceholder(buf, ident, contextType.getName());
               buf.append(descr);
            }
         }
      }

      // Annotations are shown for all transitive bases, not only direct ones.
      if (extBaseTypes != null) {
         ident = "<p><u>Annotation for <code>%1%</code></u>:<p>";
         for (int i = 0; i < extBaseTypes.size(); i++) {
            DocElementType et = (DocElementType) extBaseTypes.get(i);
            descr = et.describeFor(null);
            if (descr.length() > 0) {
               StringUtils.substitutePlaceholder(buf, ident, et.getName());
               buf.append(descr);
            }
         }
      }

      if (isAbstract())
         buf.append("<p>").append(
               FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/abstract_et.htm"));

      if (isLocal())
         buf.append("<p>").append(
               FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/local_et.htm"));

      if (isMultiValued())
         buf.append("<p>").append(
               FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/list_data_types.htm"));

      // Drops the paragraph break right after a definition list so no extra gap follows the
      // inherited-from blocks.
      return StringUtils.replace(buf.toString(), "</dl><p>", "</dl>");
   }

   public String getSmallIconName() {
      String name = dsmType.getSmallIconName();
      if (StringUtils.isBlank(name))
         name = null;
      // Empty names count as missing; the first base in declaration order that has an icon, found
      // recursively through its own bases, supplies it.
      if (name == null && bases != null) {
         for (int i = 0; i < bases.length; i++) {
            name = bases[i].getSmallIconName();
            if (name != null) {
               break;
            }
         }
      }
      return name;
   }

   public String getBigIconName() {
      String name = dsmType.getBigIconName();
      if (StringUtils.isBlank(name))
         name = null;
      if (name == null && bases != null) {
         for (int i = 0; i < bases.length; i++) {
            name = bases[i].getBigIconName();
            if (name != null) {
               break;
            }
         }
      }
      return name;
   }

   /**
    * Gets the display name of the element type.
    * 
    * @return the display name of the element type.
    */
   @Override
   public String toString() {
      return resolveDisplayName(true);
   }

   /**
    * Compare elements by global name.
    * 
    * @param o
    *            object to compare with this element
    * @return comparison result of the global names
    */
   @Override
   public final int compareTo(Object o) {
      DocElementType et = (DocElementType) o;
      // Case-sensitive on global name, unlike NAME_ORDER, which uses display names ignoring case.
      return globalName.compareTo(et.globalName);
   }

   // Common Element Interface:

   boolean acceptsElement(ElementNode en) throws DSMException {
      DSMElement de = en.getDSMElement();

      DSMElementType det = de.getElementType();
      if (det != null) {
         // After a successful match the element's type is set to this dsmType, so a later call on
         // this same type returns here at once and skips the declaration and filter checks.
         if (det == dsmType) {
            // Exact match
            return true;

         } else {
            // Check as if data element matches this element:
            DocElementType vet = (DocElementType) det.getGeneratorType();
            // A subtype is accepted without the declaration and filter checks. Related types fall
            // through to those checks: both carry union inheritance, or the element's type is a
            // base of this one. Any other type is rejected.
            if (vet.inheritsFrom(this)) {
               // Valid subtype
               return true;
            } else if ((unionInheritance && vet.unionInheritance) || inheritsFrom(vet)) {
               // Related types: continue with the checks below
            } else {
               return false;
            }
         }
      }

      // Check declaration first:
      if (!dsmType.isValidFor(de))
         return false;

      /*
       * Check filters now
       */
      if (hasFilter && !passesFilter(en.getFlexQuery())) {
         // Filter is not passed
         return false;
      }

      // Check passed!
      // Remember the matched type on the element.
      de.setElementType(dsmType);
      return true;
   }

   private boolean passesFilter(ExecutionContext nc) throws DSMException {

      if (filter != null) {
         // Compiled once with the first context passed in and reused for later contexts.
         if (filterQuery == null) {
            try {
               filterQuery = nc.resolveQuery(filter, TypeCodes.BOOLEAN_TYPE);
            } catch (FlexQueryException e) {
               String msg = StringUtils
                     .format(
                           "Wrong definition of DSM Type '%1%'.\nInvalid expression of element type '%2%' filter:\n\n%3%\n\n%4%",
                           new String[] { model.getSourcePath(), getName(), filter, e.getMessage() });
               throw new DSMException(msg);
            }
         }

         try {
            // A false result stops here, before any base filter is evaluated.
            Boolean r = (Boolean) nc.evaluateQuery(filterQuery);
            if (!r.booleanValue())
               return false;
         } catch (FlexQueryException fe) {
            fe.label = StringUtils.format("at Filter Expression of Element Type '%1%'", getName());
            throw new DSMException(fe.toString(), fe);
         }
      }

      // Check all the filtered base types
      if (bases != null) {
         // Each filtered base also checks its own bases, so a base reached by two paths is
         // evaluated more than once.
         for (int i = bases.length; --i >= 0;) {
            DocElementType b = bases[i];
            if (b.hasFilter && !b.passesFilter(nc))
               return false;
         }
      }
      return true;
   }

   /**
    * Returns self if this type can accept the specified element.
    * 
    * @param en
    *            the argument element
    */
   public DocElementType matchElement(ElementNode en) throws DSMException {
      return (acceptsElement(en) ? this : null);
   }

   /*
    * Attributes.
    */

   /**
    * Has attributes.
    * 
    * @return whether there are any attributes
    */
   public final boolean hasAttributes() {
      return attributes.size() > 0;
   }

   /**
    * Gets attribute map.
    */
   public final AttributeMap getAttributes() {
      return attributes;
   }

   /**
    * Gets the enumeration of the visible attributes of this type.
    */
   public final Enumeration getAttributeElements() {
      return attributes.enumerateVisibleAttributes();
   }

   /**
    * Gets a specified attribute. Returns <i>null</i> if the argument is <i>null</i>.
    */
   public final DsmAttribute getAttribute(String name) {
      return (name != null ? attributes.getAttribute(name) : null);
   }

   /*
    * Element Members.
    */

   /**
    * Whether member list not empty.
    * 
    * @return whether there are any members
    */
   public boolean hasMembers() {
      return members.length > 0;
   }

   /**
    * Gets an iterator through the member types, sorted by name.
    */
   public Iterator getMemberTypes() {
      Vector ets = new Vector(childLinks.size());
      for (Iterator vs = childLinks.values().iterator(); vs.hasNext();) {
         TypeReference ref = (TypeReference) vs.next();
         ets.add(ref.owner);
      }

      Collections.sort(ets, NAME_ORDER);
      return ets.iterator();
   }

   /**
    * Gets an iterator through the member types, sorted by name.
    * 
    * @param concrete
    *            if true, wildcard members are included and, in strict mode, the null type is
    *            added when this type does not accept any element
    */
   public Iterator getMembers(boolean concrete) {
      Vector xet = new Vector(childLinks.size() + 1);
      // The extra capacity is for the null type, added first only with concrete true, when this
      // type does not accept any element and the model is strict.
      if (concrete && !acceptsAny && isStrict())
         xet.add(model.getNullType());

      for (Iterator vs = childLinks.values().iterator(); vs.hasNext();) {
         TypeReference ref = (TypeReference) vs.next();
         if (!concrete && ref.owner.isWildcard())
            continue;
         xet.add(ref.owner);
      }

      Collections.sort(xet, NAME_ORDER);
      return xet.iterator();
   }

   /**
    * Gets an iterator through the member array, sorted by name.
    * 
    * @param export
    *            if false, wildcard members are skipped
    */
   public Iterator getSubtypes(boolean export) {
      Vector xet = new Vector(members.length);
      // Walks members, not childLinks.
      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];
         if (!export && m.isWildcard())
            continue;
         xet.add(m);
      }

      Collections.sort(xet, NAME_ORDER);
      return xet.iterator();
   }

   /**
    * Add members to child set.
    */
   public void addMembersTo(IntHashMap children) {
      for (Iterator vs = childLinks.values().iterator(); vs.hasNext();) {
         TypeReference ref = (TypeReference) vs.next();
         DocElementType owner = ref.owner;
         children.put(owner.index, owner);
      }
   }

   /**
    * Whether this type is referenced as a child of another type.
    */
   public boolean isReferenced() {
      return referenced;
   }

   /**
    * Should the type be hidden.
    */
   public boolean isHidden() {
      return hidden;
   }

   /**
    * Collect containing element types
    * 
    * @return set of the types that have this type as a member
    */
   private IntHashMap findContainers() {
      IntHashMap cs = new IntHashMap();
      for (DocElementType c : model.getTypes()) {
         // Matches by identity the member found under this type's local name, so a container
         // holding another type of that name is not counted. Scans every type in the registry.
         if (c.getMember(name) == this) {
            cs.put(c.index, c);
         }
      }
      return cs;
   }

   /**
    * Gets a specified member by name. Returns <code>null</code> if no such member is found.
    */
   public DocElementType getMember(String name) {
      TypeReference ref = (TypeReference) childLinks.get(name);
      return ref != null ? ref.owner : null;
   }

   /**
    * Has a specified member type.
    */
   public boolean hasMember(DocElementType e) {
      // Compares by local name only.
      return childLinks.containsKey(e.getName());
   }

   /**
    * Whether the link to a specified member type has flag bit 1 set.
    */
   public boolean isRequired(DocElementType e) {
      // build sets the flags to 1 when a base links the same child.
      TypeReference ref = (TypeReference) childLinks.get(e.getName());
      return ref != null && (ref.flags & 1) != 0;
   }

   /**
    * Whether the link to a specified member type has flag bit 2 set.
    */
   public boolean isFixed(DocElementType e) {
      TypeReference ref = (TypeReference) childLinks.get(e.getName());
      return ref != null && (ref.flags & 2) != 0;
   }

   /**
    * Whether this type accepts any members
    */
   public boolean acceptsAny() {
      return acceptsAny;
   }

   /**
    * Gets member array.
    */
   public DocElementType[] getMemberArray() {
      return members;
   }

   /**
    * Gets the keys of the link to a specified member child.
    */
   public final Enumeration getDeclarations(DocElementType e) {
      TypeReference ref = (TypeReference) childLinks.get(e.getName());
      return ref != null ? ref.keys.elements() : ArrayUtil.EMPTY_ENUMERATION;
   }

   /**
    * Whether the model runs in strict mode.
    * 
    * @return the strict mode flag of the model
    */
   public final boolean isStrict() {
      return model.strictMode;
   }

   /**
    * Adds a member to the specified vector by name.
    * 
    * @param path
    *            the resulting vector of referenced types
    * @param name
    *            name of the member to collect
    * @return false if no member with the specified name can be found
    */
   public boolean addMemberTo(Vector path, String name) {
      TypeReference ref = (TypeReference) childLinks.get(name);
      if (ref == null)
         return false;
      path.add(ref.owner);
      return true;
   }

   /**
    * Adds a reference path to the specified child
    */
   public final boolean collectMembers(Vector path, String name) {
      int l = path.size();
      searchMember(path, name, new IntHashMap());
      // True when path grew, which happens as soon as a link with that name is met anywhere in the
      // search, even if no leaf is reached.
      return (path.size() > l);
   }

   /**
    * Recursively searches for a member
    */
   boolean searchMember(Vector path, String name, IntHashMap seen) {
      TypeReference link = (TypeReference) childLinks.get(name);
      if (link != null) {
         DocElementType owner = link.owner;
         path.add(owner);
         // A non-leaf match stays in path and the search goes on below every child.
         if (owner.isLeaf())
            return true;
      }

      for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
         DocElementType owner = ((TypeReference) it.next()).owner;

         /*
          * Do not check multiple paths
          */
         if (!seen.contains(owner.index)) {
            // seen is shared across the whole search, so each type is searched once and the first
            // path found wins.
            seen.put(owner.index, owner);
            if (owner.searchMember(path, name, seen))
               return true;
         }
      }
      return false;
   }

   /**
    * Checks whether the specified type (or, for a union, each of its members) is a nested member
    * of this type.
    */
   public boolean hasNestedMember(DocElementType type) {
      if (type == null || type.isWildcard())
         return false;
      IntHashMap seen = new IntHashMap();
      if (!type.isUnion()) {
         return searchSubtype(type, seen);
      }

      UnionType uet = (UnionType) type;
      DocElementType[] members = uet.getMembers();
      for (int j = members.length; --j >= 0;) {
         // Each union member gets its own search and all must be nested; an empty union gives
         // true.
         seen.clear();
         if (!searchSubtype(members[j], seen)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Checks for nested member (recursively).
    */
   private boolean searchSubtype(DocElementType type, IntHashMap seen) {
      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];
         if (seen.contains(m.index))
            continue;
         if (m == type)
            return true;
         seen.put(m.index, m);
         if (m.searchSubtype(type, seen))
            return true;
      }
      return false;
   }

   /**
    * Gets an iterator through all the nested member types, sorted by name.
    */
   public Iterator getDescendants(boolean strict) {
      IntHashMap desc = new IntHashMap();
      fillDescendants(desc, strict);
      Vector xet = new Vector(desc.values());
      Collections.sort(xet, NAME_ORDER);
      return xet.iterator();
   }

   /**
    * Fill descendants set. If the flag is true, the null type is added in strict mode; otherwise
    * the entry with index 0 is removed.
    */
   public void fillDescendants(IntHashMap desc, boolean aComputedPET) {
      collectDescendants(desc, new IntHashMap());
      // Slot 0 holds the registry's null type: put in strict mode when the flag is set, otherwise
      // removed even if reached through members.
      if (aComputedPET) {
         if (isStrict())
            desc.put(0, model.getNullType());
      } else {
         desc.remove(0);
      }
   }

   /**
    * Collect descendant type
    * 
    * @param desc
    *            descendant set
    * @param seen
    *            set used for marking
    */
   private void collectDescendants(IntHashMap desc, IntHashMap seen) {
      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];

         // Add child
         int index = m.index;
         // desc and seen are separate sets, so types the caller already put in desc are still
         // expanded once.
         if (!desc.contains(index)) {
            desc.put(index, m);
         }

         // Add grand-child
         if (!seen.contains(index)) {
            seen.put(index, m);
            m.collectDescendants(desc, seen);
         }
      }
   }

   /**
    * Get reachable.
    */
   public void collectReachable(IntHashMap reach) {
      collectDescendants(reach, new IntHashMap());
   }

   /**
    * Compute set of reachable types.
    */
   public IntHashMap getReachableSet() {
      IntHashMap reach = new IntHashMap();
      collectReachableRec(reach);
      return reach;
   }

   /**
    * Compute set of reachable recursive.
    */
   private void collectReachableRec(IntHashMap reach) {

      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];

         // Add member
         int index = m.index;
         // One set is both result and marker, so a type already present in reach is neither added
         // nor expanded; collectReachable, with its own marker set, expands such types.
         if (reach.contains(index))
            continue;
         reach.put(index, m);

         // Add further dependencies
         m.collectReachableRec(reach);
      }
   }

   /**
    * Checks for nested member (recursively).
    */
   public boolean acceptsType(DocElementType type) {
      if (type == null || type.isWildcard())
         return false;
      if (acceptsAny)
         return true;
      IntHashMap seen = new IntHashMap();
      if (!type.isUnion()) {
         // Walks childLinks, so links added by rebuildMembers count, unlike hasNestedMember, which
         // walks members.
         return acceptsRec(type, seen);
      }

      UnionType uet = (UnionType) type;
      DocElementType[] members = uet.getMembers();
      for (int j = members.length; --j >= 0;) {
         seen.clear();
         if (!acceptsRec(members[j], seen)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Accepts type recursive.
    * 
    * @param seen
    *            set of visited types
    * @return whether the type is reachable
    */
   private boolean acceptsRec(DocElementType type, IntHashMap seen) {
      // acceptsAny on any reachable type makes the whole search true.
      if (acceptsAny)
         return true;
      for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
         DocElementType m = ((TypeReference) it.next()).owner;
         if (seen.contains(m.index))
            continue;
         if (m == type) {
            return true;
         }
         seen.put(m.index, m);
         if (m.acceptsRec(type, seen))
            return true;
      }
      return false;
   }

   /**
    * Checks whether any type of the set is a nested member (recursively).
    */
   public boolean intersects(IntHashMap clazz, boolean strict) {
      if (clazz.isEmpty())
         return false;
      // Strict mode ignores acceptsAny and needs an actual index from the set.
      return strict ? intersectsStrict(clazz, new IntHashMap()) : intersectsRec(clazz, new IntHashMap());
   }

   /**
    * Intersect recursive.
    */
   private boolean intersectsRec(IntHashMap clazz, IntHashMap seen) {
      if (acceptsAny)
         return true;
      for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
         DocElementType m = ((TypeReference) it.next()).owner;
         int index = m.index;
         if (seen.contains(index))
            continue;
         if (clazz.contains(index)) {
            return true;
         }
         seen.put(index, m);
         if (m.intersectsRec(clazz, seen))
            return true;
      }
      return false;
   }

   /**
    * Intersect strict.
    */
   private boolean intersectsStrict(IntHashMap clazz, IntHashMap seen) {
      for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
         DocElementType m = ((TypeReference) it.next()).owner;
         int index = m.index;
         if (seen.contains(index))
            continue;
         if (clazz.contains(index)) {
            return true;
         }
         seen.put(index, m);
         if (m.intersectsStrict(clazz, seen))
            return true;
      }
      return false;
   }

   /**
    * Checks for nested member (recursively).
    */
   public boolean reachesAny(DocElementType[] types, IntHashMap seen) {
      if (acceptsAny)
         return true;
      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];

         // seen belongs to the caller and is not reset here, so types visited by an earlier call
         // are skipped.
         if (seen.contains(m.index))
            continue;

         // Check member itself
         if (m.isSelfOrInheritsFrom(types)) {
            return true;
         }

         // Recursive search
         seen.put(m.index, m);
         if (m.reachesAny(types, seen))
            return true;
      }
      return false;
   }

   /**
    * Collect members that are or reach one of the types -- not necessarily direct.
    * 
    * @param types
    *            types to look for
    * @param path
    *            vector to collect the members in
    * @return size of the vector
    */
   public int collectReaching(DocElementType[] types, Vector path, IntHashMap seen) {
      for (int i = members.length; --i >= 0;) {
         DocElementType m = members[i];

         if (m.isSelfOrInheritsFrom(types)) {
            path.add(m);
         } else {
            // seen is reset for each member and the member itself marked, so each member's search
            // is independent.
            seen.clear();
            seen.put(m.index, m);
            if (m.reachesAny(types, seen))
               path.add(m);
         }
      }

      // The count includes entries the caller put in path before.
      return path.size();
   }

   /*
    * Element Bases.
    */

   /**
    * Whether this type can contain itself as a nested member.
    */
   public boolean isCyclic() {
      // Cached on first call; members are filled by build, so a call before build caches false.
      if (!cycleChecked) {
         cyclic = hasNestedMember(this);
         cycleChecked = true;
      }
      return cyclic;
   }

   /**
    * Collect all base types.
    * 
    * @param set
    *            vector to collect the base types in
    * @return the same vector
    */
   Vector collectBases(Vector set) {
      if (bases != null)
         for (int i = 0; i < bases.length; i++) {
            DocElementType base = bases[i];
            // Depth first in declaration order, and a base reached twice is kept once: for C
            // extends A, B with A extends B, the result is [A, B].
            if (set.indexOf(base) < 0) {
               set.add(base);
               base.collectBases(set);
            }
         }
      return set;
   }

   /**
    * Collects the types that inherit from this one.
    */
   private Vector findHeirs() {
      Vector hs = new Vector();
      for (DocElementType c : model.getTypes()) {
         if (c.inheritsFrom(this))
            hs.add(c);
      }
      return hs;
   }

   /**
    * Whether this type has the specified base (direct base)
    */
   public boolean hasBase(DocElementType base) {
      if (bases != null)
         for (int i = bases.length; --i >= 0;)
            if (bases[i] == base)
               return true;
      return false;
   }

   /**
    * Check for heirs.
    * 
    * @param heir
    *            possible heir
    * @return whether the heir inherits from this type
    */
   public boolean isInheritedBy(DocElementType heir) {
      return (heir != null && heir.inheritsFrom(this));
   }

   /**
    * True when one of the given types inherits from this type, not the other way round. The
    * parameter hides the bases field.
    */
   public boolean inheritsFromAny(DocElementType[] bases) {
      for (int i = bases.length; --i >= 0;)
         if (bases[i].inheritsFrom(this))
            return true;
      return false;
   }

   /**
    * Whether this type extends the specified type, directly or indirectly
    * 
    * @param base
    *            a base type to check
    */
   public boolean inheritsFrom(DocElementType base) {
      // concrete is cleared by resolveBases for every type used as a base, so this shortcut holds
      // only after the bases of all types have been resolved. A non-wildcard type never inherits
      // from itself.
      if (base == null || base.concrete) // Concrete have no other heirs
         return false;

      // Every type, including another wildcard, inherits from a wildcard. The recursion below ends
      // because resolveBases rejects cyclic inheritance.
      if (base.isWildcard()) {
         // Any wildcard ET includes any possible ET
         return true;
      }

      if (bases != null)
         for (int i = bases.length; --i >= 0;) {
            DocElementType b = bases[i];
            if (b == base || b.inheritsFrom(base))
               return true;
         }
      return false;
   }

   public final boolean isSelfOrInheritsFrom(DocElementType[] types) {
      for (int i = types.length; --i >= 0;) {
         DocElementType m = types[i];
         if (this == m || inheritsFrom(m))
            return true;
      }
      return false;
   }

   /**
    * Has union inheritance.
    */
   public final boolean hasUnionInheritance() {
      return unionInheritance;
   }

   /**
    * Checks for inheritance.
    */
   public boolean contains(DocElementType et) {
      if (et instanceof UnionType) {
         // For a union the roles are swapped and the union decides.
         return et.contains(this);
      }

      return et == this || isInheritedBy(et) || inheritsFrom(et);
   }

   /**
    * Gets the types related to this one by inheritance, sorted by name.
    * 
    * @param filtered
    *            whether to include wildcard types.
    */
   public Iterator getAcceptedTypes(boolean filtered) {
      Vector xts = new Vector();
      for (DocElementType c : model.getTypes()) {

         if (c.isWildcard()) {
            // With filtered true wildcards are always included; with false they are left out.
            if (!filtered)
               continue;
            else {
               xts.add(c);
               continue;
            }
         }

         if (c == this || isInheritedBy(c) || inheritsFrom(c))
            xts.add(c);
      }
      Collections.sort(xts, NAME_ORDER);
      return xts.iterator();
   }

   /**
    * Checks whether the specified type is this type or one of its bases.
    */
   public boolean covers(DocElementType et) {
      if (et instanceof UnionType) {
         // For a union, true when any member is assignable to this type.
         return ((UnionType) et).anyMemberAssignableTo(this);
      }

      return et == this || inheritsFrom(et);
   }

   /**
    * Mark union inheritance.
    */
   private void markUnionInherit() {
      // Stops at types already marked, so shared bases are walked once.
      if (!unionInheritance) {
         unionInheritance = true;

         if (bases != null) {
            for (int i = bases.length; --i >= 0;)
               bases[i].markUnionInherit();
         }
      }
   }

   /**
    * Resolves the base types.
    * 
    * @param supers
    *            types on the current inheritance path
    * @throws DSMException
    *             on unknown base type or cyclic inheritance
    */
   private void resolveBases(IntHashMap supers) throws DSMException {
      // Collect defined base types
      com.syrenix.api.dsm.DSMLabeled[] baseRefs = dsmType.getLabeledValues();
      if (baseRefs != null) {
         if (supers == null)
            supers = new IntHashMap();
         supers.put(index, this);

         int count = baseRefs.length;
         bases = new DocElementType[count];
         baseModes = new int[count];

         for (int i = 0; i < count; i++) {
            com.syrenix.api.dsm.DSMLabeled r = baseRefs[i];
            String baseName = r.getLabel();
            int mode = r.getIndex();

            DocElementType base = model.getTypeByGlobalName(baseName);
            if (base == null) {
               String msg = StringUtils.format("Unknown base Element Type '%1%' in definition of Element Type '%2%'",
                     baseName, getGlobalName());
               throw model.createError(msg);
            }

            // supers holds only the types on the current inheritance path: this type is added
            // before its bases are visited and removed afterwards. A base reached twice through
            // different paths is allowed, while a base already on the path means cyclic
            // inheritance.
            if (supers.contains(base.index)) {
               String msg = StringUtils.format("Element Type '%1%' is involved in cyclic inheritance",
                     base.getGlobalName());
               throw model.createError(msg);
            }

            // For sure this base is not concrete
            base.concrete = false;

            // Resolve this base recursively
            if (!base.resolved)
               base.resolveBases(supers);

            // If more than one base
            if (count > 1) {
               // Every base of a type with several bases, and all of their own bases, get union
               // inheritance; acceptsElement then checks two such types against each other instead
               // of rejecting the element.
               base.markUnionInherit();
            }

            // Take value type and formula from the base if not set
            if (valueType == 1) {
               // While valueType is 1, value type and formula are copied from each base in turn,
               // so the first base whose value type is not 1 decides both. calcValue was already
               // set in the constructor and is not recomputed from an inherited formula.
               valueType = base.valueType;
               formula = base.formula;
            }

            // Grab filter flag
            if (base.hasFilter) {
               // Bases are resolved before this point, so hasFilter spreads through the whole base
               // chain; passesFilter then evaluates each filtered base.
               hasFilter = true;
            }

            bases[i] = base;
            baseModes[i] = mode;
         }

         // Removing this type from the path lets a sibling branch reach it again as a shared base.
         supers.remove(index);
      }

      // Set also when no base references exist, so build does not resolve again.
      resolved = true;
   }

   /**
    * Builds the members and attributes of this type from its own child declarations and its base
    * types.
    * 
    * @throws DSMException
    */
   void build() throws DSMException {
      // Repeated calls return here; built is set only at the end, after members are filled.
      if (built)
         return;

      // Resolve bases recursively
      if (!resolved)
         resolveBases(null);

      // resolveBases has run at this point, so bases and baseModes are set for the inheritance
      // step below.
      super.resolveReference(model);

      attributes.resolveAttributes(model);

      // --- Collect own member declaration ---

      com.syrenix.api.dsm.DSMFacet[] children = dsmType.getFacets();
      if (children != null) {
         for (int i = 0; i < children.length; i++) {
            com.syrenix.api.dsm.DSMFacet link = children[i];

            if (link.isRequired()) {
               String childName = link.getKeyName();
               if (childName != null) {
                  DocElementType child = model.getTypeByGlobalName(childName);
                  if (child == null) {
                     String msg = StringUtils.format("Element Type '%1%' contains unknown child '%2%'",
                           getGlobalName(), childName);
                     throw model.createError(msg);
                  }

                  TypeReference ref = new TypeReference(link, child, this);
                  // Links are keyed by the child's local name, so of two children with the same
                  // local name only the last declared remains. A type listing itself is not marked
                  // referenced.
                  childLinks.put(child.getName(), ref);
                  // Mark referenced
                  if (child != this)
                     child.referenced = true;
               }
            }
         }
      }

      // --- Inherit from base types ---

      int baseCount = (bases != null ? bases.length : 0);
      for (int b = 0; b < baseCount; b++) {
         DocElementType base = bases[b];

         // Check up base built status
         if (!base.built)
            base.build();

         // Each base is built first so its childLinks and attributes already hold what it
         // inherited; the recursion ends because inheritance is acyclic.
         HashMap baseChildRefs = base.childLinks;
         AttributeMap baseAttrs = base.attributes;

         // Mode 0 inherits all base children and attributes. Mode 1 only updates links to children
         // this type already declares and restores base attributes. Any other mode inherits
         // nothing.
         switch (baseModes[b]) {
            case 0: {
               /*
                * Add all members from the base.
                */

               // Inherit children
               for (Iterator it = baseChildRefs.values().iterator(); it.hasNext();) {
                  TypeReference baseRef = (TypeReference) it.next();
                  DocElementType child = baseRef.owner;

                  String childName = child.getName();
                  TypeReference ref = (TypeReference) childLinks.get(childName);
                  // A base child is copied only when no link of that name exists; an own link to a
                  // different type under the same name is kept and the base link dropped.
                  if (ref == null) {
                     // Copy the base link
                     TypeReference clone = new TypeReference(baseRef);
                     childLinks.put(childName, clone);
                     // Add keys
                     clone.addKeys(baseRef.keys);

                  } else if (ref.owner == child) {
                     // Same child: take over keys and parent
                     ref.addKeys(baseRef.keys);
                     // Assigning 1 replaces all other flag bits on the link, including bit 2.
                     ref.parent = baseRef.parent;
                     ref.flags = 1;
                  }
               }

               // Inherit attributes
               attributes.addAttributes(baseAttrs.iterateValues());

               break;
            }
            case 1: {

               // Take over the base links of own children only.
               for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
                  TypeReference ref = (TypeReference) it.next();
                  DocElementType child = ref.owner;

                  TypeReference baseRef = (TypeReference) baseChildRefs.get(child.getName());
                  // Only links to the very same type are updated; no new children are added in
                  // this mode.
                  if (baseRef != null && baseRef.owner == child) {
                     ref.parent = baseRef.parent;
                     ref.flags = 1;
                  }
               }

               // Replace attributes defined by base
               for (Iterator it = attributes.iterateValues(); it.hasNext();) {
                  DsmAttribute attr = (DsmAttribute) it.next();

                  DsmAttribute baseAttr = baseAttrs.getAttribute(attr.getName());
                  // An own attribute is replaced by the base's only when both wrap the same DSM
                  // attribute.
                  if (baseAttr != null && baseAttr.getDsmAttribute() == attr.getDsmAttribute()) {
                     // Restore base value
                     attributes.putAttribute(baseAttr);
                  }
               }

               break;
            }
         }
      }

      // members is filled only here. rebuildMembers adds links to childLinks without changing this
      // array, so methods walking members do not see those added links, while those walking
      // childLinks do.
      if (childLinks.size() > 0) {
         // Fill dependency set
         members = new DocElementType[childLinks.size()];
         int i = 0;
         for (Iterator it = childLinks.values().iterator(); it.hasNext();) {
            members[i++] = ((TypeReference) it.next()).owner;
         }

         // A link named "<ANY>" makes this type accept any element; the recursive searches return
         // true as soon as they reach such a type.
         acceptsAny = childLinks.containsKey("<ANY>");
      }

      built = true;
   }

   /**
    * Rebuilds member links, adding links to the base types of each member.
    */
   void rebuildMembers() {
      // The loop reads the old map while links, including new base links, go into the fresh one.
      HashMap old = childLinks;
      childLinks = new HashMap();

      for (Iterator it = old.values().iterator(); it.hasNext();) {
         TypeReference ref = (TypeReference) it.next();

         DocElementType owner = ref.owner;
         // An own link replaces any base link that an earlier member added under this name.
         childLinks.put(owner.getName(), ref);

         // Add links for the base types of the member
         Vector vec = owner.collectBases(new Vector());
         for (int j = vec.size(); --j >= 0;) {
            DocElementType ve = (DocElementType) vec.get(j);
            // For each transitive base of each member, a link is created only if no link of that
            // name exists yet; the keys of every member sharing that base are merged into it.
            TypeReference pr = (TypeReference) childLinks.get(ve.getName());
            if (pr == null) {
               // Bit 2 marks a link that exists only because its type is a base of a member;
               // describeFor and isFixed test this bit.
               pr = new TypeReference(ve, ref.flags | 2);
               childLinks.put(ve.getName(), pr);

               if (ve != this)
                  ve.referenced = true;
            }
            pr.addKeys(ref.keys);
         }
      }

      // Recomputed from the new map, which may hold more links than before.
      acceptsAny = childLinks.containsKey("<ANY>");
   }

   /**
    * Sets up the calculated value of this type, compiling its formula if there is one.
    */
   private void computeValue() throws DSMException {
      if (formula != null) {
         try {
            compileFormula(model);

            // When compiling leaves no query, the matcher for the DSM type is used, the same as
            // without a formula.
            if (query != null) {
               calcValue = new FormulaValue(query, DocElementType.this);
               return;
            }
         } catch (FlexQueryException e) {
            String msg = StringUtils
                  .format(
                        "Invalid formula expression for calculated value of ElementType '%1%':\n'%2%'\n%3%",
                        new String[] { getName(), formula, e.getMessage() });
            // The compile error is rethrown with the type name and formula text in the message.
            throw new DSMException(msg);
         }
      }

      calcValue = DSMElementMatcher.forType(dsmType);
   }

   public final CalcValue getCalcValue() {
      return calcValue;
   }

}
