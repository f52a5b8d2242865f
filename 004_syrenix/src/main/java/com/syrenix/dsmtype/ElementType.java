package com.syrenix.dsmtype;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.IntHashMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.render.CalculatedValue;
import com.syrenix.render.ElementNode;
import com.syrenix.render.ExpressionEvaluator;
import com.syrenix.render.TemplateConstants;
import com.syrenix.render.ValueMatcher;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Meta class of an Element Type
 *
 */
public class ElementType extends ValueDescriptor implements Comparable, GOMElementType {

    /** Empty array of ElementType */
    public static final ElementType[] EMPTY = new ElementType[0];

    /*==========================================================
     *                Constants and Variables
     *==========================================================*/

    /** Populated array with this single item ElementType[1] {this} */
    public ElementType[] selfArray = { this };

    /**
     * The owner TypeRegistry of this ElementType
     */
    protected TypeRegistry registry;

    /**
     * The 0-based order number of this ElementType within its TypeRegistry
     */
    int index;

    /** DSM Element Type synchronized to this ElementType */
    protected DSMElementType dsmType = null;

    /** Name of this ElementType */
    protected String elementName = null;

    /** Returns the Global name of this ElementType */
    protected String globalName = null;

    /**
     * Preceding sibling ElementType
     */
    ElementType prevSibling = null;

    /**
     * Following sibling ElementType
     */
    ElementType nextSibling = null;

    /*
     *------------ Flags & attributes of this ElementType ---------------
     */

    /** True if this ElementType is defined inside an Element Type */
    private boolean localType = false;

    /**
     * Expression that must be fulfilled by candidate element being validated against this ElementType, or null if
     * there is none.
     */
    private String filterExpression = null;

    /** Compiled expression that can test a candidate element against this ElementType */
    private FlexQuery compiledFilter = null;

    /**
     * Flag that is true if this ElementType or any of its base types has a Filter Expression.
     */
    private boolean hasFilter = false;

    /** Array of base ElementTypes */
    private ElementType[] baseTypes = null;

    /** Inheritance kind for each member of the baseTypes array */
    private int[] baseFlags = null;

    /*
     *----------------- Child attributes --------------------
     */

    /**
     * Child attributes of this ElementType
     */
    protected AttributeMap childTable = null;

    /** Member ElementTypes of this ElementType */
    protected ElementType[] containedTypes = EMPTY;

    /**
     * Member ElementTypes. Keys in this table are element type names, values are the corresponding DsmContext
     * objects.
     */
    protected HashMap members = new HashMap();

    /** True if <ANY> pseudo type is included as member of this ElementType */
    protected boolean anyAllowed = false;

    /**
     * True for any ElementType that is not a base of another ElementType.
     */
    private boolean inheritable = false;

    /**
     * True if this ElementType is, directly or indirectly, a base of an ElementType with several base types
     */
    private boolean unionReach = false;

    /**
     * Have the ElementType, self referenced, somewhere within its closure. Undefined until updated by isCyclic()
     */
    private boolean selfReachable = false;

    /**
     * True if this ElementType is a member of another ElementType.
     */
    private boolean referenced = false;

    /** Annotated flag of this ElementType */
    boolean annotated = false;

    /**
     * When true, the base types of this ElementType are resolved to be actual ElementType objects
     */
    private boolean baseResolved = false;

    /**
     * When true, the members and child attributes of this ElementType are resolved
     */
    private boolean finalized = false;

    /** True when selfReachable has been computed */
    private boolean closureCached = false;

    /**
     * Expression evaluator to match DOM node value against this ElementType.
     */
    private ExpressionEvaluator valueCalculator;

    /**
     * Creates an ElementType synchronized to the specified DSM Element Type
     */
    ElementType(TypeRegistry registry, int index, DSMElementType dsmType) throws DSMException {
        super(dsmType);
        this.registry = registry;
        this.index = index;
        this.dsmType = dsmType;
        // This back-link lets matchesElement map an element's DSM type to its ElementType through
        // getGeneratorType.
        dsmType.setGeneratorType(this);
        elementName = dsmType.getIdentifier();
        globalName = dsmType.getDisplayName();
        this.localType = dsmType.isContainer();

        // A blank prefix is treated as no filter, so hasFilter stays false and matchesFilter is
        // never entered for this type alone.
        filterExpression = dsmType.getPrefix();
        if (filterExpression != null) {
            if (StringUtils.isBlank(filterExpression)) {
                filterExpression = null;
            } else {
                hasFilter = true;
            }
        }
        // The value calculator is built here from the formula known at construction. resolveBases
        // may copy a base's formula later.
        initValueCalculator();
        childTable = new AttributeMap(this, dsmType.getAttributeDefs());
        // isPseudo is overridable. A pseudo subclass starts non-inheritable, so isDerivedFrom
        // treats it as a base from the start.
        inheritable = !isPseudo();
    }

    /**
     * Creates an ElementType that is not synchronized to any DSM Element Type
     */
    ElementType(TypeRegistry registry, int index) {
        // No DSM type is bound, so hasDsmType and isAbstract return false, and no filter or
        // formula applies.
        this.registry = registry;
        this.index = index;
        valueCalculator = ValueMatcher.forType(null);
        childTable = new AttributeMap();
    }

    // -----------------------------------------------------------
    public final TypeRegistry getRegistry() {
        return registry;
    }

    public String getName() {
        return elementName;
    }

    /**
     * Checks if this ElementType has no sibling types
     */
    public final boolean isSingle() {
        return (prevSibling == null) && (nextSibling == null);
    }

    /**
     * Fills the <code>vec</code> collection with all types preceding and following this type. When this type is
     * single, nothing is added to <code>vec</code>.
     *
     * @param vec is the Vector to add all sibling types
     */
    public final void collectSiblings(Vector vec) {
        for (ElementType sibling = prevSibling; sibling != null; sibling = sibling.prevSibling)
            vec.add(sibling);

        for (ElementType sibling = nextSibling; sibling != null; sibling = sibling.nextSibling)
            vec.add(sibling);
    }

    /**
     * Returns the Global name of this ElementType
     */
    public String getGlobalName() {
        return globalName;
    }

    public String getLabel(boolean singular) {
        String name = dsmType.getNameFor(singular);
        // An empty or missing DSM label falls back to the identifier.
        if (name != null && name.length() > 0) return name;

        return elementName;
    }

    public String getDisplayName() {
        return getLabel(true/*singular*/);
    }

    public String getPrintName() {
        String name = dsmType.getTitle();
        if (name != null && name.length() > 0) return name;

        return elementName;
    }

    /**
     * Returns the 0-based index of this type in its TypeRegistry
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Checks if this ElementType is local to its parent (Complex) Element Type.
     */
    public final boolean isLocal() {
        return localType;
    }

    /**
     * Checks whether this ElementType is synchronized to a DSM Element Type.
     */
    public final boolean hasDsmType() {
        return dsmType != null;
    }

    public boolean isAbstract() {
        return (dsmType != null) && dsmType.isValueType();
    }

    /**
     * Checks whether this ElementType is not a base of any other ElementType.
     */
    public final boolean isInheritable() {
        return inheritable;
    }

    /**
     * Checks whether this ElementType is a pseudo-type
     */
    public boolean isPseudo() {
        return false;
    }

    /**
     * Checks if this is Union Type
     */
    public boolean isUnion() {
        return false;
    }

    public final DSMElementType getDSMElementType() {
        return dsmType;
    }

    /**
     * Returns the DSMType containing this ElementType
     */
    public final DSMType getDsmType() {
        return registry.dsmType;
    }

    public final GOMElementType[] getBaseTypes() {
        return baseTypes;
    }

    final boolean hasBaseTypes() {
        return (baseTypes != null);
    }

    /*==========================================================
     *          Methods to provide ElementType Information
     *==========================================================*/

    private String buildInheritedDoc(ElementType container) {
        String result = null;

        String name = getName();

        if (container == null) {
            if (dsmType != null) {
                result = dsmType.getDocumentation();
            }
            if (result == null || result.length() == 0) {
                result = registry.owner.getDocByKey(name);
            }
        } else {
            DsmContext dc = (DsmContext) container.members.get(name);
            if (dc != null) {
                // Bit 2 of kind is the bit rebuildMembers sets on contexts it adds for the bases
                // of other members. isFixedChild reads the same bit. Such members get the "added
                // as base" text instead of a member description.
                if ((dc.kind & 2) == 0) {
                    StringBuffer sb = new StringBuffer();
                    Vector parents = container.collectAllBases(new Vector());

                    Enumeration enu = parents.elements();
                    String doc;
                    // Bases are tried in collectAllBases order. Only the first base that documents
                    // this child is cited.
                    while (enu.hasMoreElements()) {
                        ElementType parent = (ElementType) enu.nextElement();
                        doc = registry.owner.getChildDoc(name, parent);
                        if (doc.length() > 0) {
                            // Reference the base Element Type, where the element
                            // is documented as a member:
                            StringUtils.substitutePlaceholders(sb,
                                "Inherited from its base Element Type:<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                                "#006666", parent.getName());
                            sb.append(doc);

                            break;
                        }
                    }

                    // The source type is named only when no base supplied text. The member's
                    // context records its parent there.
                    if (sb.length() == 0 && dc.parent != null && dc.parent != container) {
                        // Reference the Element Type, from which this member
                        // is inherited:
                        StringUtils.substitutePlaceholders(sb,
                            "Inherited from its base Element Type:<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                            "#006666", dc.parent.getName());
                    }

                    doc = dc.getTypeId();
                    // The member context's own doc key comes first. The owner's child doc for the
                    // container is the fallback.
                    if (doc == null || doc.length() == 0) {
                        doc = registry.owner.getChildDoc(name, container);
                    }

                    if (doc.length() > 0) {
                        if (sb.length() > 0) sb.append("<p>");
                        sb.append(doc);
                    }

                    if (dc.getTypeObject() != null) {
                        if (sb.length() > 0) sb.append("<p>");
                        // Bit 2 of the type flags selects the fixed-value wording over the
                        // default-value wording.
                        sb.append(
                            ((dc.getTypeFlags() & 2) != 0)
                                ? "<i>Has a special Fixed Value (see above).</i>"
                                : "<i>Has a special Default Value (see above).</i>");
                    }
                    result = sb.toString();
                } else {
                    // Member added as a base of other members
                    Vector v = new Vector();
                    // This collects the container members for which this type is a base, the ones
                    // that caused it to be added.
                    int i = container.containedTypes.length;

                    while (--i >= 0) {
                        ElementType m = container.containedTypes[i];
                        if (this.isHeirOf(m)) v.add(m);
                    }

                    // Sort the collection in display order:
                    Collections.sort(v, DISPLAY_ORDER);

                    result = StringUtils.format(
                            FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/added_as_base_et.htm"),
                            StringUtils.escapeHtml(StringUtils.joinWithString(v, ", ")));
                }
            }
        }

        return (result != null) ? result : StringUtils.EMPTY;
    }

    /**
     * Generates HTML documentation of this element type's properties and attributes, including inherited ones.
     */
    public String buildDocumentation(ElementType container, ElementType referencedType) {
        StringBuffer sb = new StringBuffer();
        sb.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");

        String header =
            "<tr><td width=90><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td valign=\"bottom\">%2%</td></tr>";
        String STYLED_HEADER_TEXT =
            StringUtils.format(header, "%1%", "<code>%2%</code>");
        String ITALIC_HEADER_TEXT =
            StringUtils.format(header, "%1%", "<i>%2%</i>");

        String COLORED_TITLE =
            StringUtils.format(
                STYLED_HEADER_TEXT,
                "%1%",
                "<font color=\"blue\">%2%</font>");

        String name = getName();

        if (isUnion()) {
            StringUtils.substitutePlaceholders(sb, STYLED_HEADER_TEXT, "Union&nbsp;Type:", StringUtils.escapeHtml(getName()));
        } else {
            StringUtils.substitutePlaceholders(sb, STYLED_HEADER_TEXT, "Element&nbsp;Type:", StringUtils.escapeHtml(name));

            String displayName = getDisplayName();
            if (!displayName.equals(name)) {
                StringUtils.substitutePlaceholders(
                    sb,
                    STYLED_HEADER_TEXT,
                    "Display&nbsp;Name:",
                    StringUtils.escapeHtml(displayName));
            }
        }

        if (isAbstract()) {
            StringUtils.substitutePlaceholders(sb, ITALIC_HEADER_TEXT, "Abstract:", "(see description below)");
        }

        if (isLocal()) {
            StringUtils.substitutePlaceholders(sb, ITALIC_HEADER_TEXT, "Local:", "(see description below)");
            StringUtils.substitutePlaceholders(sb, STYLED_HEADER_TEXT, "Global&nbsp;Name:", StringUtils.escapeHtml(getGlobalName()));
        }

        // Output all base types this type extends:
        Vector v = null;
        if (baseTypes != null) {
            StringUtils.substitutePlaceholders(
                sb,
                STYLED_HEADER_TEXT,
                "Extends:",
                StringUtils.escapeHtml(StringUtils.joinWithString(baseTypes, ", ")));

            v = collectAllBases(new Vector());
            // The all-bases list is printed only when indirect bases exist. For example, if A
            // extends B and B extends C, baseTypes has 1 entry and collectAllBases returns 2.
            if (v.size() > baseTypes.length) {
                StringUtils.substitutePlaceholders(
                    sb,
                    STYLED_HEADER_TEXT,
                    "All&nbsp;Bases:",
                    StringUtils.escapeHtml(StringUtils.joinWithString(v, ", ")));
            }
        }

        // Every type counts as derived from a non-inheritable pseudo type, so a heir list for a
        // pseudo type would hold the whole registry.
        Vector heirs = isPseudo() ? ArrayUtil.EMPTY_VECTOR : getHeirs();
        if (!heirs.isEmpty()) {
            StringUtils.substitutePlaceholders(
                sb,
                STYLED_HEADER_TEXT,
                "All&nbsp;Heirs:",
                StringUtils.escapeHtml(StringUtils.joinWithString(heirs, ", ")));
        }

        if (!isPseudo() && registry.owner.showsContainingTypes(name)) {
            IntHashMap map = collectReferrers();
            if (!map.isEmpty()) {
                Vector referrers = new Vector(map.values());
                Collections.sort(referrers, DISPLAY_ORDER);

                StringBuffer containerList = new StringBuffer();
                int i = 0, len = referrers.size();
                while (i < len) {
                    ElementType parent = (ElementType) referrers.get(i++);

                    // Containers whose base is a container too are shown grayed:
                    boolean indirect = true;
                    // A referrer is shown grayed when one of its own direct bases is also a
                    // referrer. In that case this type is also a member of that base.
                    if (parent.baseTypes != null) {
                        int n = parent.baseTypes.length;
                        while (--n >= 0) {
                            if (map.containsKey(parent.baseTypes[n].index)) {
                                indirect = false;

                                break;
                            }
                        }
                    }

                    if (!indirect) containerList.append("<font color=\"#666666\">");

                    containerList.append(StringUtils.escapeHtml(parent.toString()));
                    // The separator is written before the closing font tag, so a grayed entry
                    // includes its comma.
                    if (i < len) containerList.append(", ");

                    if (!indirect) containerList.append("</font>");
                }

                StringUtils.substitutePlaceholders(sb, STYLED_HEADER_TEXT, "Contained&nbsp;in:", containerList.toString());
            }
        }

        DsmContext dc = null;
        // A union container has no members table to consult. Its per-member docs are built at 545
        // instead.
        if (container != null && !container.isUnion()) {
            dc = (DsmContext) container.members.get(name);
        }

        // Call the inherited method, and finally close the table tag:
        super.describe(sb, STYLED_HEADER_TEXT, ITALIC_HEADER_TEXT, COLORED_TITLE, dc);
        sb.append("</table>");

        // Output documentation of this type:
        String doc = buildInheritedDoc(null);

        if (doc.length() > 0) {
            sb.append("<p>").append(doc);
        }

        String headerText = "<p><u>As child of <code>%1%</code></u>:<p>";

        if (container != null) {
            if (container.isUnion()) {
                ElementType[] members = ((UnionType) container).getMembers();
                for (int i = 0; i < members.length; i++) {
                    doc = buildInheritedDoc(members[i]);
                    if (doc.length() > 0) {
                        StringUtils.substitutePlaceholder(sb, headerText, members[i].getName());
                        sb.append(doc);
                    }
                }
            } else {
                doc = buildInheritedDoc(container);
                if (doc.length() > 0) {
                    StringUtils.substitutePlaceholder(sb, headerText, container.getName());
                    sb.append(doc);
                }
            }
        }

        if (referencedType != null) {
            String s2 = "<p><u>As referenced Element Type</u>:<p>"
                + "Added as a subtype of base referenced type: <code>%1%</code>";
            StringUtils.substitutePlaceholder(sb, s2, referencedType.getName());
        }

        if (v != null) {
            headerText = "<p><u>Annotation for <code>%1%</code></u>:<p>";
            for (int i = 0; i < v.size(); i++) {
                ElementType base = (ElementType) v.get(i);
                doc = base.buildInheritedDoc(null);
                if (doc.length() > 0) {
                    StringUtils.substitutePlaceholder(sb, headerText, base.getName());
                    sb.append(doc);
                }
            }
        }

        if (isAbstract()) {
            sb.append("<p>").append(FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/abstract_et.htm"));
        }

        if (isLocal()) {
            sb.append("<p>").append(FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/local_et.htm"));
        }

        if (isMultiValued()) {
            sb.append("<p>").append(FileUtils.readResourceText(getClass(), "/com/syrenix/resources/doc/refs/list_data_types.htm"));
        }

        // Remove <p> tags immediately following </dl> tags:
        return StringUtils.replace(sb.toString(), "</dl><p>", "</dl>");
    }

    public String getSmallIconName() {
        String s = dsmType.getSmallIconName();
        if (StringUtils.isBlank(s)) s = null;
        // Own icon first. Otherwise the first base, in declared order, that yields one, searched
        // recursively through its bases.
        if (s == null && baseTypes != null) {
            for (int i = 0; i < baseTypes.length; i++) {
                s = baseTypes[i].getSmallIconName();
                if (s != null) break;
            }
        }
        return s;
    }

    public String getBigIconName() {
        String s = dsmType.getBigIconName();
        if (StringUtils.isBlank(s)) s = null;
        if (s == null && baseTypes != null) {
            for (int i = 0; i < baseTypes.length; i++) {
                s = baseTypes[i].getBigIconName();
                if (s != null) break;
            }
        }
        return s;
    }

    /**
     * Returns the singular label of this ElementType
     */
    public String toString() {
        return getLabel(true/* singular */);
    }

    /*==========================================================
     *      Service code
     *==========================================================*/

    /**
     * Compares this ElementType with specified object by their global names.
     */
    public final int compareTo(Object obj) {
        // Orders by global name, unlike DISPLAY_ORDER, which orders by label.
        return globalName.compareTo(((ElementType) obj).globalName);
    }

    /**
     * Checks if <code>element</code> matches this ElementType
     */
    boolean matchesElement(ElementNode element) throws DSMException {
        DSMElement dsmElement = element.getDSMElement();
        DSMElementType etDsm = dsmElement.getElementType();

        // Check the Element Type already assigned to the element:
        if (etDsm != null) {
            // An element already typed as exactly this type is accepted without rechecking the
            // value or the filters.
            if (etDsm == dsmType) return true; // perfect match
            ElementType eType = (ElementType) etDsm.getGeneratorType();
            // The assigned type is derived from this one:
            if (eType.isDerivedFrom(this)) return true;

            // Unless both types are union-reachable, this type must be
            // derived from the assigned one:
            if ((!unionReach || !eType.unionReach) && !isDerivedFrom(eType)) {
                return false;
            }
        }

        // Apply value filter:
        if (!dsmType.isValidFor(dsmElement)) {
            return false;
        }

        if (hasFilter) {
            if (!matchesFilter(element.getQueryContext())) return false;
        }

        // The element matches this type. Assign this ElementType to
        // the element:
        dsmElement.setElementType(dsmType);

        return true;
    }

    /**
     * Checks if the element of the specified context matches the filters of this Element Type and its base types
     */
    private boolean matchesFilter(ExecutionContext cxt) throws DSMException {
        if (filterExpression != null) {
            // The filter is compiled once, with the first context that reaches it, and cached in
            // compiledFilter for all later calls.
            if (compiledFilter == null) {
                try {
                    compiledFilter = cxt.resolveQuery(filterExpression, QueryConstants.BOOLEAN_CLASS);
                } catch (FlexQueryException fqe) {
                    // A compile error is reported with the DSM source path and the raw filter
                    // text.
                    throw new DSMException(StringUtils.format(
                            "Wrong definition of DSM Type '%1%'.\nInvalid expression of element type '%2%' filter:\n\n%3%\n\n%4%",
                            new String[] {
                            registry.getSourcePath(),
                            getName(),
                            filterExpression,
                            fqe.getMessage() }));
                }
            }
            try {
                if (!cxt.test(compiledFilter)) return false;
            } catch (FlexQueryException fqe) {
                // Evaluation errors are labeled with this type's name before being wrapped.
                fqe.label = StringUtils.format("at Filter Expression of Element Type '%1%'", getName());
                throw new DSMException(fqe.toString(), fqe);
            }
        }

        // Base filters are checked too, and all must pass. Because hasFilter is propagated upward
        // in resolveBases, bases whose ancestors have filters are entered as well.
        if (baseTypes != null) {

            int i = baseTypes.length;
            while (--i >= 0) {
                ElementType baseType = baseTypes[i];
                if (baseType.hasFilter) {
                    if (!baseType.matchesFilter(cxt)) return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks if <code>element</code> meets this ElementType and returns self if yes
     */
    public ElementType resolveType(ElementNode element) throws DSMException {
        return matchesElement(element) ? this : null;
    }

    /*-----------------------------------------------------------------------
     * Child methods
     *-----------------------------------------------------------------------*/

    public final boolean hasChildren() {
        return !childTable.isEmpty();
    }

    public final AttributeMap getChildTable() {
        return childTable;
    }

    public final Enumeration enumerateChildren() {
        return childTable.enumerateVisible();
    }

    /**
     * Returns the child attribute of this ElementType by its specified <code>prefixedName</code>
     *
     * @param prefixedName is the attribute name, prefixed by its namespace;
     */
    public final DsmAttribute getChild(String prefixedName) {
        return (prefixedName != null) ? childTable.getAttribute(prefixedName) : null;
    }

    /*
     *-----------------------------------------------------------------------
     * Element-Type member methods
     *-----------------------------------------------------------------------
     */

    /**
     * Returns <code>true</code> if this ElementType has member Element Types.
     */
    public boolean hasContained() {
        return containedTypes.length > 0;
    }

    /**
     * Returns an iterator over all member ElementTypes of this ElementType, sorted in display order.
     */
    public Iterator iterateMembers() {
        Vector v = new Vector(members.size());
        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            v.add(dc.owner);
        }

        Collections.sort(v, DISPLAY_ORDER);

        return v.iterator();
    }

    /**
     * Returns an iterator over all member ElementTypes of this ElementType, sorted in display order. When
     * <code>includePseudo</code> is false, pseudo members are skipped.
     */
    public Iterator iterateInherited(boolean includePseudo) {
        Vector v = new Vector(members.size() + 1);

        // The root type is added when <ANY> is not a member itself:
        if (includePseudo && !anyAllowed && isExtensible()) v.add(registry.getRootType());

        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            if (!includePseudo && dc.owner.isPseudo()) continue;

            v.add(dc.owner);
        }

        Collections.sort(v, DISPLAY_ORDER);

        return v.iterator();
    }

    /**
     * Returns an iterator over all directly contained Element Types, sorted in display order
     */
    public Iterator iterateContained(boolean includePseudoMembers) {
        Vector v = new Vector(containedTypes.length);
        int i = containedTypes.length;

        while (--i >= 0) {
            ElementType m = containedTypes[i];
            if (!includePseudoMembers && m.isPseudo()) continue;
            v.add(m);
        }
        Collections.sort(v, DISPLAY_ORDER);

        return v.iterator();
    }

    /**
     * Puts all members of this ElementType into <code>map</code>, keyed by their indexes.
     *
     * @param map is a map of type IntHashMap<ElementType>
     */
    public void fillAllChildren(IntHashMap map) {
        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            ElementType m = dc.owner;
            map.put(m.index, m);
        }
    }

    /**
     * Checks if this ElementType is a member of another ElementType.
     */
    public boolean isReferenced() {
        return referenced;
    }

    public boolean isAnnotated() {
        return annotated;
    }

    /**
     * Returns whether the owner TypeRegistry is validated.
     */
    public final boolean isExtensible() {
        return registry.validated;
    }

    /**
     * Collects immediate parents of this ElementType.
     */
    private IntHashMap collectReferrers() {
        IntHashMap parents = new IntHashMap();
        for (ElementType type : registry.getTypes()) {
            if (type.getMember(this.elementName) == this) parents.put(type.index, type);
        }
        return parents;
    }

    /**
     * Returns the member ElementType with the specified name, or null if there is none.
     */
    public ElementType getMember(String memberName) {
        DsmContext dc = (DsmContext) members.get(memberName);
        return (dc != null) ? dc.owner : null;
    }

    /**
     * Checks if a member with the name of <code>type</code> is declared or inherited by this ElementType.
     */
    public boolean hasMember(ElementType type) {
        return members.containsKey(type.getName());
    }

    /**
     * Checks if <code>type</code> is a member of this ElementType marked as required.
     *
     * @param type is the ElementType member to test
     */
    public boolean isRequiredChild(ElementType type) {
        DsmContext dc = (DsmContext) members.get(type.getName());
        return (dc != null) && ((dc.kind & 1) != 0);
    }

    /**
     * Checks if <code>type</code> is a member of this ElementType marked as fixed.
     *
     * @param type is the ElementType member to test
     */
    public boolean isFixedChild(ElementType type) {
        DsmContext dc = (DsmContext) members.get(type.getName());
        return (dc != null) && ((dc.kind & 2) != 0);
    }

    /**
     * Checks whether the &lt;ANY&gt; pseudo type is a member of this ElementType.
     */
    public boolean acceptsAny() {
        return anyAllowed;
    }

    /**
     * Returns array of all members of this ElementType, or <code>ElementType.EMPTY</code> if there are none.
     */
    public ElementType[] getContained() {
        return containedTypes;
    }

    /**
     * Returns the enumeration of the key list of the specified member, or an empty enumeration if it is not a member.
     */
    public final Enumeration getMemberSources(ElementType member) {
        DsmContext dc = (DsmContext) members.get(member.getName());
        return (dc != null) ? dc.keyList.elements() : ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Adds to specified <code>vec</code> the member of this ElementType with the specified <code>name</code> and
     * returns <code>true</code> if there is such a member
     *
     * @param vec is the Vector to collect the found member
     * @param name is the member name to look for
     */
    public boolean findMember(Vector vec, String name) {
        DsmContext dc = (DsmContext) members.get(name);
        if (dc == null) return false;

        vec.add(dc.owner);
        return true;
    }

    /**
     * Collects to specified <code>vec</code> all members named <code>name</code> found in this ElementType and,
     * recursively, its members, and returns <code>true</code> if vector is affected
     *
     * @param vec is the Vector to collect the found Element Types
     * @param name is the member name to look for
     */
    public final boolean collectMember(Vector vec, String name) {
        int size = vec.size();
        searchMember(vec, name, new IntHashMap());

        // True only when at least one type was appended. Entries already in vec are not counted.
        return (vec.size() > size);
    }

    /**
     * Collects recursively to specified <code>vec</code> all members named <code>name</code>. Returns
     * <code>true</code> when a found member is single, which stops the search.
     *
     * @param vec is the Vector to collect the found Element Types
     * @param name is the member name to look for
     * @param visited is used to save recursion position
     */
    boolean searchMember(Vector vec, String name, IntHashMap visited) {
        DsmContext dc = (DsmContext) members.get(name);
        if (dc != null) {
            ElementType member = dc.owner;
            vec.add(member);
            // A member without siblings is taken as the only candidate and ends the whole search.
            // A member with siblings lets the search go on into deeper members.
            if (member.isSingle()) return true;
        }

        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            dc = (DsmContext) en.next();
            ElementType mbr = dc.owner;
            // visited keeps cyclic member graphs from recursing forever. This type is not seeded
            // into it, so it may be entered once more through a member.
            if (!visited.containsKey(mbr.index)) {
                visited.put(mbr.index, mbr);
                if (mbr.searchMember(vec, name, visited)) return true;
            }
        }

        return false;
    }

    /**
     * Checks whether <code>type</code> can be reached through the contained types of this ElementType. For a union
     * type, every member of it must be reachable.
     */
    public boolean reachesType(ElementType type) {
        if ((type == null) || type.isPseudo()) {
            return false;
        }

        IntHashMap path = new IntHashMap();
        if (type.isUnion()) {
            ElementType[] ets = ((UnionType) type).getMembers();
            int i = ets.length;
            while (--i >= 0) {
                // Each union member is searched on a fresh path. All must be reachable, and an
                // empty union is reachable.
                path.clear();
                if (!reachesRecursive(ets[i], path)) return false;
            }
            return true;
        }
        return reachesRecursive(type, path);
    }

    private boolean reachesRecursive(ElementType eT, IntHashMap path) {
        int i = containedTypes.length;
        while (--i >= 0) {
            ElementType mbr = containedTypes[i];
            // Types already on the path are skipped, so cyclic graphs terminate. Because this type
            // starts outside the path, reachesType(this) can find a cycle back to itself.
            if (!path.containsKey(mbr.index)) {
                if (mbr == eT) return true;
                path.put(mbr.index, mbr);

                if (mbr.reachesRecursive(eT, path)) return true;
            }
        }
        return false;
    }

    /*-----------------------------------------------------------------------
     * Direct Type-matching methods
     *-----------------------------------------------------------------------*/

    /**
     * Returns iterator over the types in the closure of this type
     *
     * @return iterator sorted in display order
     */
    public Iterator iterateAll(boolean forExport) {
        IntHashMap closure = new IntHashMap();
        collectAll(closure, forExport);

        Vector v = new Vector(closure.values());
        Collections.sort(v, DISPLAY_ORDER);

        return v.iterator();
    }

    /**
     * Collects all types that are in the closure of this ElementType to specified map
     *
     * @param map <IntHashMap> of <ElementType>: key is its index, value is the type
     * @param forExport when true, the root type is added if the registry is validated; otherwise the type with index 0
     *            is removed
     */
    public void collectAll(IntHashMap map, boolean forExport) {
        collectClosureRec(map, new IntHashMap());
        if (forExport) {
            if (isExtensible()) map.put(0, registry.getRootType());
        } else {
            // Index 0 is where the root type is put for export. Without export, that slot is
            // dropped from the closure.
            map.remove(0);
        }
    }

    public void collectClosure(IntHashMap result) {
        collectClosureRec(result, new IntHashMap());
    }

    private void collectClosureRec(IntHashMap closure, IntHashMap path) {
        int i = containedTypes.length;
        while (--i >= 0) {
            ElementType mbr = containedTypes[i];
            int ndx = mbr.index;
            if (!closure.containsKey(ndx)) closure.put(ndx, mbr);
            // closure and path are separate maps. Types already present in a caller-filled closure
            // are still walked.
            if (!path.containsKey(ndx)) {
                path.put(ndx, mbr);
                mbr.collectClosureRec(closure, path);
            }
        }
    }

    public IntHashMap getClosure() {
        IntHashMap closure = new IntHashMap();
        fillClosure(closure);
        return closure;
    }

    private void fillClosure(IntHashMap closure) {
        int i = containedTypes.length;
        while (--i >= 0) {
            ElementType mbr = containedTypes[i];
            // Unlike collectClosureRec, types already in the map are not descended into. A
            // prefilled map prunes the walk.
            if (!closure.containsKey(mbr.index)) {
                closure.put(mbr.index, mbr);
                mbr.fillClosure(closure);
            }
        }
    }

    /**
     * Checks whether <code>eType</code> can be reached through the members of this ElementType. Always true when
     * &lt;ANY&gt; is a member.
     *
     * @param eType may be union type
     */
    public boolean isSubtypeOf(ElementType eType) {
        if ((eType == null) || eType.isPseudo()) {
            return false;
        }
        // With <ANY> as a member, every non-pseudo type counts as reachable, union or not.
        if (anyAllowed) return true;

        IntHashMap path = new IntHashMap();
        if (eType.isUnion()) {
            ElementType[] etms = ((UnionType) eType).getMembers();
            int i = etms.length;
            while (--i >= 0) {
                path.clear();
                if (!isSubtypeOfRec(etms[i], path)) return false;
            }
            return true;
        }
        return isSubtypeOfRec(eType, path);
    }

    private boolean isSubtypeOfRec(ElementType eT, IntHashMap path) {
        // Repeated at each level, so reaching any member that accepts <ANY> ends the search with
        // true.
        if (anyAllowed) return true;

        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            ElementType mbr = dc.owner;
            if (!path.containsKey(mbr.index)) {
                if (mbr == eT) return true;
                path.put(mbr.index, mbr);
                if (mbr.isSubtypeOfRec(eT, path)) return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the members reachable from this type intersect <code>intrTypes</code>
     *
     * @param intrTypes <IntHashMap> of <ElementType> intersection types
     * @param isCoveredBy when true, &lt;ANY&gt; members are not taken as intersecting
     * @return true if closure of this type intersect <code>intrTypes</code>
     */
    public boolean intersectsWith(IntHashMap intrTypes, boolean isCoveredBy) {
        // An empty target set never intersects. With isCoveredBy set, the deep walk ignores <ANY>
        // members.
        return (intrTypes.isEmpty()) ? false
                : (isCoveredBy) ? intersectsDeep(intrTypes, new IntHashMap())
                        : intersectsRec(intrTypes, new IntHashMap());
    }

    private boolean intersectsRec(IntHashMap intrTypes, IntHashMap path) {
        if (anyAllowed) return true;

        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            ElementType mbr = dc.owner;
            int ndx = mbr.index;
            if (!path.containsKey(ndx)) {
                if (intrTypes.containsKey(ndx)) return true;
                path.put(ndx, mbr);
                if (mbr.intersectsRec(intrTypes, path)) return true;
            }
        }
        return false;
    }

    private boolean intersectsDeep(IntHashMap intrTypes, IntHashMap path) {
        Iterator en = members.values().iterator();
        while (en.hasNext()) {
            DsmContext dc = (DsmContext) en.next();
            ElementType mbr = dc.owner;
            int ndx = mbr.index;
            if (!path.containsKey(ndx)) {
                if (intrTypes.containsKey(ndx)) return true;
                path.put(ndx, mbr);
                if (mbr.intersectsDeep(intrTypes, path)) return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a type matching any of <code>types</code> can be reached through the contained types of this
     * ElementType
     *
     * @param types to test against
     * @param path the already visited types
     */
    public boolean isBelowAny(ElementType[] types, IntHashMap path) {
        // path is the caller's map and is extended here. Passing the same map to several calls
        // shares the visited set.
        if (anyAllowed) return true;

        int i = containedTypes.length;
        while (--i >= 0) {
            ElementType m = containedTypes[i];
            int ndx = m.index;
            if (!path.containsKey(ndx)) {
                if (m.matchesAny(types)) return true;
                path.put(ndx, m);

                if (m.isBelowAny(types, path)) return true;
            }
        }

        return false;
    }

    /**
     * Adds to <code>result</code> the contained types that match any of <code>types</code> or reach such a type
     *
     * @param types to test against
     * @param result vector to fill with the found contained types
     * @param buffer map used to track visited types
     * @return size of <code>result</code>
     */
    public int collectAllMatching(ElementType[] types, Vector result, IntHashMap buffer) {
        int i = containedTypes.length;
        while (--i >= 0) {
            ElementType m = containedTypes[i];
            if (m.matchesAny(types)) {
                result.add(m);
                continue;
            }

            // The buffer is reset per contained type and seeded with that type, so each check
            // starts clean and does not re-enter its start.
            buffer.clear();
            buffer.put(m.index, m);
            if (m.isBelowAny(types, buffer)) result.add(m);
        }

        return result.size();
    }

    /**
     * Checks if this type can be reached through its own contained types
     */
    public boolean isCyclic() {
        // Computed once and cached. Later member changes are not reflected.
        if (!closureCached) {
            selfReachable = reachesType(this);
            closureCached = true;
        }

        return selfReachable;
    }

    /**
     * Collects all base types
     *
     * @param v already populated vector
     */
    Vector collectAllBases(Vector v) {
        if (this.baseTypes != null) {
            for (int i = 0; i < baseTypes.length; i++) {
                ElementType base = baseTypes[i];
                // The contains check keeps a base shared through several paths to one entry and
                // stops at bases already listed by the caller.
                if (!v.contains(base)) {
                    v.add(base);
                    base.collectAllBases(v);
                }
            }
        }

        return v;
    }

    /**
     * Returns all ElementTypes derived from this ElementType, sorted in display order.
     */
    public Vector getHeirs() {
        Vector v = new Vector();

        for (ElementType eT : registry.getTypes()) {
            if (eT.isDerivedFrom(this)) v.add(eT);
        }

        Collections.sort(v, DISPLAY_ORDER);

        return v;
    }

    // --------------------------------------------------------------
    /**
     * Checks whether <code>separator</code> is a direct base of this ElementType
     */
    public boolean hasDirectBase(ElementType separator) {
        if (baseTypes != null) {
            int i = baseTypes.length;
            while (--i >= 0) {
                if (baseTypes[i] == separator) return true;
            }
        }
        return false;
    }

    public boolean isHeirOf(ElementType other) {
        // True when other is derived from this type, that is, when this type is a base of other.
        return (other != null) && other.isDerivedFrom(this);
    }

    public boolean isHeirOfAny(ElementType[] etms) {
        int i = etms.length;
        while (--i >= 0)
            if (etms[i].isDerivedFrom(this)) return true;

        return false;
    }

    /**
     * Checks whether this ElementType is derived, directly or indirectly, from <code>other</code>. Always true when
     * <code>other</code> is a pseudo-type that is a base of some type.
     */
    public boolean isDerivedFrom(ElementType other) {
        // A type that no other type names as a base is still inheritable, so nothing can derive
        // from it and the answer is false at once. A pseudo type that has become a base answers
        // true for every caller, since pseudo types are not walked by base.
        if ((other == null) || other.inheritable) return false;

        if (other.isPseudo()) return true;

        if (baseTypes != null) {
            int i = baseTypes.length;
            while (--i >= 0) {
                ElementType base = baseTypes[i];
                if ((base == other) || base.isDerivedFrom(other)) return true;
            }
        }

        return false;
    }

    public final boolean matchesAny(ElementType[] others) {
        int i = others.length;
        while (--i >= 0) {
            ElementType other = others[i];
            if ((this == other) || isDerivedFrom(other)) return true;
        }
        return false;
    }

    /**
     * Checks if this ElementType is union-reachable
     */
    public final boolean isUnionDerived() {
        return unionReach;
    }

    /**
     * Checks whether this ElementType and <code>eT</code> are the same or one is derived from the other
     */
    public boolean covers(ElementType eT) {
        // A union type decides coverage itself.
        if (eT instanceof UnionType) return eT.covers(this);

        return (eT == this) || isHeirOf(eT) || isDerivedFrom(eT);
    }

    /**
     * Returns all ElementTypes of the registry that are this type, its heirs or its bases, sorted in display order.
     *
     * @param includePseudo if true, the pseudo-types are included in the output collection
     */
    public Iterator getSubtypes(boolean includePseudo) {
        Vector v = new Vector();
        for (ElementType eT : registry.getTypes()) {
            // Pseudo types are never tested for relation. They are only kept or dropped by
            // includePseudo.
            if (eT.isPseudo()) {
                if (includePseudo) v.add(eT);
                continue;
            }

            if ((eT == this) || isHeirOf(eT) || isDerivedFrom(eT)) {
                v.add(eT);
            }
        }
        Collections.sort(v, DISPLAY_ORDER);

        return v.iterator();
    }

    /**
     * Checks whether this ElementType is the same as or derived from <code>eT</code>
     */
    public boolean isCoveredBy(ElementType eT) {
        // For a union, this type must be the same as or derived from some member.
        if (eT instanceof UnionType) return ((UnionType) eT).isSubsetOfSomeMember(this);

        return (eT == this) || isDerivedFrom(eT);
    }

    /*
     *==========================================================
     *                  Type Hierarchy methods
     *==========================================================
     */

    /**
     * Marks this ElementType and all its base types as union-reachable
     */
    private void markUnion() {
        // The flag check stops the walk at bases already marked. A base shared by several paths is
        // visited once.
        if (!unionReach) {
            unionReach = true;
            if (baseTypes != null) {
                int i = baseTypes.length;
                while (--i >= 0)
                    baseTypes[i].markUnion();
            }
        }
    }

    /**
     * Resolves base types
     *
     * @throws DSMException when a base type is unknown or cyclic inheritance is detected.
     */
    private void resolveBases(IntHashMap path) throws DSMException {
        // Each labeled value holds a base's global name as label and its inheritance flag (0 or 1,
        // see resolveMembers) as index.
        DSMLabeled[] baseInheritors = dsmType.getLabeledValues();
        if (baseInheritors != null) {

            if (path == null) path = new IntHashMap();
            // path holds the types on the current resolution chain. A base found already on it
            // means cyclic inheritance. The entry is removed at 1441 so sibling branches may share
            // bases.
            path.put(index, this);

            int cnt = baseInheritors.length;
            baseTypes = new ElementType[cnt];
            baseFlags = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                DSMLabeled bte = baseInheritors[i];

                String baseType = bte.getLabel();
                int flags = bte.getIndex();

                ElementType base = registry.getTypeByGlobalName(baseType);
                if (base == null) {
                    String msg =
                        StringUtils.format(
                            "Unknown base Element Type '%1%' in definition of Element Type '%2%'",
                            baseType,
                            getGlobalName());
                    throw registry.createDefinitionException(msg);
                }

                if (path.containsKey(base.index)) {
                    String msg =
                        StringUtils.format("Element Type '%1%' is involved in cyclic inheritance", base.getGlobalName());
                    throw registry.createDefinitionException(msg);
                }

                // Being named as a base makes a type non-inheritable. isDerivedFrom relies on this
                // to reject types no one derives from.
                base.inheritable = false;

                if (!base.baseResolved) {
                    // The base is resolved first, so its valueType, formula and hasFilter already
                    // include its own bases when copied below.
                    base.resolveBases(path);
                }
                // With two or more bases, each base and all of its ancestors are marked
                // union-reachable. matchesElement uses this mark.
                if (cnt > 1) base.markUnion();

                // Take over the value type and formula of the base
                // when the value type is not resolved yet:
                if (valueType == 1) {
                    valueType = base.valueType;
                    formula = base.formula;
                }

                if (base.hasFilter) hasFilter = true;

                // store resolved reference
                baseTypes[i] = base;
                baseFlags[i] = flags;
            }
            path.remove(index);
        }

        // This is set even when there are no bases, so resolveMembers does not call resolveBases
        // again.
        baseResolved = true;
    }

    /**
     * Resolves child members and their facets
     */
    void resolveMembers() throws DSMException {
        // resolveMembers recurses into base types at 1488. This guard makes each type merge its
        // bases only once, even when it is shared by several heirs.
        if (finalized) return; // already done

        // Base types must be resolved before their members can be merged. resolveBases also
        // rejects cyclic inheritance, which keeps the recursion at 1488 finite.
        if (!baseResolved) resolveBases(null);

        super.resolveReference(registry);
        childTable.bindContext(registry);

        // Register the declared members:
        DSMFacet[] mbrInits = dsmType.getFacets();
        if (mbrInits != null) {
            for (int i = 0; i < mbrInits.length; i++) {
                DSMFacet declInit = mbrInits[i];

                // Only facets marked required become declared members. Other facets are ignored
                // here.
                if (!declInit.isRequired()) continue;

                String name = declInit.getKeyName();

                if (name != null) {
                    ElementType member = registry.getTypeByGlobalName(name);
                    if (member == null) {
                        String msg = StringUtils.format("Element Type '%1%' contains unknown child '%2%'",
                                getGlobalName(), name);

                        throw registry.createDefinitionException(msg);
                    }

                    DsmContext dc = new DsmContext(declInit, member, this);
                    // Members are keyed by the member's name, not by the global name used for
                    // lookup at 1469. Two different types with the same name therefore share one
                    // slot, and the later put replaces the earlier one.
                    members.put(member.getName(), dc);
                    if (member != this) member.referenced = true;
                }
            }
        }

        int baseLatch = (baseTypes != null) ? baseTypes.length : 0;
        for (int i = 0; i < baseLatch; i++) {
            ElementType base = baseTypes[i];

            if (!base.finalized) base.resolveMembers();

            HashMap baseMembers = base.members;
            AttributeMap baseChilds = base.childTable;

            // The base flag comes from the DSMLabeled index stored by resolveBases. 0 inherits
            // every base member and attribute. 1 only re-links members and attributes this type
            // already declares identically. Any other value inherits nothing.
            switch (baseFlags[i]) {
                case 0: {
                    // Inherit all members and child attributes of the base
                    Iterator mbrEnum = baseMembers.values().iterator();
                    while (mbrEnum.hasNext()) {
                        DsmContext mc = (DsmContext) mbrEnum.next();
                        ElementType member = mc.owner;
                        String key = member.getName();

                        DsmContext dc = (DsmContext) members.get(key);

                        if (dc == null) {
                            dc = new DsmContext(mc);
                            members.put(key, dc);
                            dc.addKeys(mc.keyList);
                        } else if
                        // Merge only a declaration of the same member
                        (dc.owner == member) {
                            dc.addKeys(mc.keyList);
                            dc.parent = mc.parent;
                            dc.kind = 1;
                        }
                    }

                    childTable.addAttributes(baseChilds.iterateValues());
                    break;
                }

                case 1: {
                    // Take over only members and child attributes shared with the base
                    Iterator mbrEnum = members.values().iterator();
                    while (mbrEnum.hasNext()) {
                        DsmContext mDc = (DsmContext) mbrEnum.next();
                        ElementType member = mDc.owner;

                        DsmContext baseDc = (DsmContext) baseMembers.get(member.getName());
                        // Merging happens only when the base has the same ElementType under that
                        // name.
                        if ((baseDc != null) && (baseDc.owner == member)) {
                            mDc.parent = baseDc.parent;
                            mDc.kind = 1;
                        }
                    }

                    Iterator chEnum = childTable.iterateValues();
                    while (chEnum.hasNext()) {
                        DsmAttribute ca = (DsmAttribute) chEnum.next();
                        DsmAttribute baseAttr = baseChilds.getAttribute(ca.getAttributeName());
                        // The base attribute replaces the local one only when both come from the
                        // same attribute definition object.
                        if ((baseAttr != null) && (baseAttr.getAttributeDef() == ca.getAttributeDef())) {
                            childTable.putAttribute(baseAttr);
                        }
                    }

                    break;
                }
            }
        }

        if (!members.isEmpty()) {
            // containedTypes follows HashMap iteration order, which is unspecified. The iterate
            // methods sort copies by DISPLAY_ORDER rather than relying on this order.
            containedTypes = new ElementType[members.size()];
            int i = 0;
            Iterator mbrEnum = members.values().iterator();
            while (mbrEnum.hasNext()) {
                DsmContext mc = (DsmContext) mbrEnum.next();
                containedTypes[i++] = mc.owner;
            }

            // anyAllowed is updated only when there are members. With no members it keeps its
            // initial false.
            anyAllowed = members.containsKey("<ANY>");
        }

        finalized = true;
    }

    /**
     * Rebuilds the members table keyed by member names, adding all base types of each member as members too.
     */
    void rebuildMembers() {
        // The old table is iterated while a fresh one is filled. Contexts added for bases
        // therefore never become sources of further base expansion within this pass.
        HashMap source = members;
        members = new HashMap();
        Iterator mbrEnum = source.values().iterator();
        while (mbrEnum.hasNext()) {
            DsmContext mc = (DsmContext) mbrEnum.next();
            ElementType member = mc.owner;
            members.put(member.getName(), mc);

            // Add the bases of the member that are missing:
            Vector parents = member.collectAllBases(new Vector());
            for (int idx = parents.size(); --idx >= 0;) {
                ElementType parent = (ElementType) parents.get(idx);
                DsmContext dc = (DsmContext) members.get(parent.getName());
                if (dc == null) {
                    // The added context carries the member's kind with bit 2 set. That bit marks
                    // it as added as a base in buildInheritedDoc and isFixedChild.
                    dc = new DsmContext(parent, mc.kind | 2);
                    members.put(parent.getName(), dc);
                    if (parent != this) parent.referenced = true;
                }
                // This runs also when the base was already a member. Its key list then gains the
                // sources of every member derived from it.
                dc.addKeys(mc.keyList);
            }
        }

        anyAllowed = members.containsKey("<ANY>");
    }

    /*==========================================================
     *              Valuation
     *==========================================================*/

    /**
     * Initializes valueCalculator from the formula when this ElementType has one; otherwise from the DSM Element Type.
     */
    private void initValueCalculator() throws DSMException {
        if (formula != null) {
            // If compiling leaves no formula query, the DSM-based value matcher is used instead.
            try {
                compile(registry);
                if (formulaQuery != null) {
                    valueCalculator = new CalculatedValue(formulaQuery, this);
                    return;
                }
            } catch (FlexQueryException qe) {
                String msg =
                    StringUtils.format(
                        "Invalid formula expression for calculated value of ElementType '%1%':\n'%2%'\n%3%",
                        new String[] { getName(), formula, qe.getMessage()});
                throw new DSMException(msg);
            }
        }
        valueCalculator = ValueMatcher.forType(dsmType);
    }

    /**
     * Returns the value calculator of this ElementType.
     */
    public final ExpressionEvaluator getValueCalculator() {
        return valueCalculator;
    }

    /*==========================================================
     *              FlexQuery
     *==========================================================*/

    public static void registerFunctions(QueryFactory factory) {
        factory.declare(
            TemplateConstants.gomContextClasses,
            CLASS,
            new FunctionDef[] {
                new FunctionDef("name", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        return((GOMElementType) instance).getName();
                    }
                }),
                new FunctionDef("local", QueryConstants.BOOLEAN_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        return((GOMElementType) instance).isLocal() ? Boolean.TRUE : Boolean.FALSE;
                    }
                }),
                new FunctionDef("globalName", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        return((GOMElementType) instance).getGlobalName();
                    }
                }),
                new FunctionDef("displayName", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        GOMElementType et = (GOMElementType) instance;
                        String sr = et.getDisplayName();
                        // An empty display name or print name falls back to the element name.
                        if (sr == null || sr.length() == 0) sr = et.getName();
                        return sr;
                    }
                }),
                new FunctionDef("printName", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        GOMElementType et = (GOMElementType) instance;
                        String sr = et.getPrintName();
                        if (sr == null || sr.length() == 0) sr = et.getName();
                        return sr;
                    }
                }),
                new FunctionDef("bigIconName", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        return((GOMElementType) instance).getBigIconName();
                    }
                }),
                new FunctionDef("smallIconName", QueryConstants.STRING_CLASS, new Operation() {
                    public Object apply(ExecutionContext cxt, Object instance) throws SyreNixException {
                        return((GOMElementType) instance).getSmallIconName();
                    }
                })
        });
    }

    /*==========================================================
     *              General Service
     *==========================================================*/

    /**
     * Orders ElementTypes with pseudo-types first and the rest by their labels, ignoring case.
     */
    public final static Comparator DISPLAY_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 == o2) return 0;

            ElementType et1 = (ElementType) o1;
            // Pseudo types sort before all others. The rest are ordered by singular label,
            // ignoring case.
            if (et1.isPseudo()) return -1;

            ElementType et2 = (ElementType) o2;
            return (et2.isPseudo()) ? 1 : et1.toString().compareToIgnoreCase(et2.toString());
        }
    };

}
