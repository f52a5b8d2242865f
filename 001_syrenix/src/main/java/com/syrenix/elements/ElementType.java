/*
 * Models one element type of a DSM model: it wraps a DSMElementType, stores its bases and allowed
 * child types, and answers containment, inheritance and matching questions for the generator. The
 * registry constructs each type from its definition, then resolveBases links the base types,
 * resolveInheritance fills childMap from child references and from kind-0 bases, and
 * buildInheritedMap adds each child's transitive bases as kind-2 groups. The recursive queries
 * walk inheritedMap or childMap depth-first, with a hash of visited global names so that cyclic
 * containment ends. matchesElement checks inheritance, the DSM validity rules and lazily compiled
 * filter queries, then stamps the element with this type; getDocumentationHtml builds an HTML
 * reference page from the same maps.
 */
package com.syrenix.elements;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FileUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMNamed;
import com.syrenix.api.dsm.DSMResource;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.core.GOMElementImpl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ElementType extends DSMField implements GOMElementType, Comparable
{
    public static final ElementType[] EMPTY = new ElementType[0];
    /**
     * Puts types reporting isAny() ahead of all others and orders the rest case-insensitively by
     * toString(), which is the display name, so sorted lists read alphabetically as shown to
     * users.
     */
    public static final Comparator NAME_ORDER = 
    new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 == o2) return 0;
            ElementType et1 = (ElementType)o1;
            if (et1.isAny()) return -1;
            ElementType et2 = (ElementType)o2;
            if (et2.isAny()) return 1;
            return et1.toString().compareToIgnoreCase(et2.toString());
        }
    };
    
    /**
     * Single-element array holding this instance.
     */
    public ElementType[] selfRef = new ElementType[] {this};
    
    /**
     * Owning model: source of global type lookup, definition documentation and the caseSensitive
     * flag read by allowsAny().
     */
    protected DSMModel registry;
    protected DSMElementType dsmType = null;
    protected String name = null;
    protected String globalName = null;
    protected boolean visible = true; 
    /**
     * True when the identifier differs from the display name; set once in the constructor.
     */
    private boolean localFlag = false;
    /**
     * Filter source text; filterQuery stays null until the first matchesFilter call compiles it
     * and is then reused.
     */
    private String filterExpr = null;
    private FlexQuery filterQuery = null;
    /**
     * True when this type or any of its bases has a filter; resolveBases raises it from bases, so
     * filterExpr may be null while this is true.
     */
    private boolean hasFilter = false;
    private ElementType[] bases = null;
    /**
     * Parallel to bases: the kind of each base reference. Only kind 0 passes attributes and
     * children to this type.
     */
    private int[] baseFlags = null;
    protected AttributeTable children = null;
    /**
     * Child name to ElementGroup: direct child references plus groups merged from kind-0 bases by
     * resolveInheritance.
     */
    protected HashMap childMap = new HashMap();
    /**
     * Shares childMap's object after resolveInheritance; buildInheritedMap swaps in a new map that
     * also holds each child's bases as kind-2 groups.
     */
    protected HashMap inheritedMap;
    /**
     * True until another type names this one as a base; inheritsFrom treats a concrete type as
     * having no heirs.
     */
    private boolean concrete = false;
    /**
     * Set by markRecursively on bases of multi-base types and on their ancestors; matchesElement
     * skips its inheritance check when both types carry it.
     */
    private boolean flagged = false;
    private boolean recursive = false;
    private boolean referenced = false;
    private boolean linked = false;
    private boolean collected = false;
    /**
     * Guards the lazily cached value in recursive.
     */
    private boolean computed = false;
    
    /**
     * Registering this through setGeneratorType lets matchesElement go from an element's
     * DSMElementType back to its ElementType. A blank filter prefix counts as no filter. A formula
     * that does not compile aborts construction with a DSMException naming the type, the
     * expression and the parser message.
     */
    ElementType(DSMModel registry, DSMElementType dsmType) throws DSMException
    {
        super(dsmType);
        this.registry = registry;
        this.dsmType = dsmType;
        this.dsmType.setGeneratorType(this);
        this.name = dsmType.getIdentifier();
        this.globalName = dsmType.getDisplayName();
        this.localFlag = !this.name.equals(this.globalName);
        this.filterExpr = dsmType.getPrefix();
        if (this.filterExpr != null)
        {
            if (StringUtils.isBlank(this.filterExpr))
                this.filterExpr = null;
            else
                this.hasFilter = true;
        }
        if (formulaExpr != null)
        {
            try 
            { 
                compileFormula(this.registry); 
            }
            catch (FlexQueryException x)
            {
                String msg = StringUtils.format("Invalid formula expression for "+
                    "calculated value of ElementType '%1%':\n'%2%'\n%3%",
                    new String[] {
                        getName(),
                        formulaExpr,
                        x.getMessage()});
                throw new DSMException(msg);
            }
        }
            
        this.children = new AttributeTable(this, this.dsmType.getAttributeDefs());
        
        // Every non-ANY type starts concrete; resolveBases clears the flag for each type used as a
        // base.
        this.concrete = !isAny();
    }
    
    /**
     * Builds a type with no DSM definition; name and globalName stay null, and inheritedMap shares
     * childMap's object from the start so lookups work without resolveInheritance.
     */
    ElementType(DSMModel registry)
    {
        this.registry = registry;
        this.children = new AttributeTable();
        this.inheritedMap = this.childMap;
    }
    
    public final DSMModel getRegistry()
    {
        return registry;
    }
    
    public String getName()
    {
        return name;
    }
    
    public final boolean isVisible()
    {
        return visible;
    }
    
    public String getGlobalName()
    {
        return globalName;
    }

    /**
     * Takes the name dsmType gives for the flag and falls back to the identifier when that is null
     * or empty.
     */
    public String displayNameOf(boolean useDisplayName)
    {
        String name = this.dsmType.getNameFor(useDisplayName);
        if (name != null && name.length() > 0)
            return name;
        else
            return this.name;
    }
    
    public String getDisplayName()
    {
        return displayNameOf(true);
    }

    /**
     * Title of the DSM type, or the identifier when no title is set.
     */
    public String getPrintName()
    {
        String name = this.dsmType.getTitle();
        if (name != null && name.length() > 0)
            return name;
        else
            return this.name;
    }
    
    public final boolean isLocal()
    {
        return localFlag;
    }
    
    public final boolean hasDsmType()
    {
        return dsmType != null;
    }
    
    /**
     * A type counts as abstract only when it has a DSM definition that is a value type.
     */
    public boolean isAbstract()
    {
        return dsmType != null && dsmType.isValueType();
    }
    
    public final boolean isConcrete()
    {
        return concrete;
    }
    
    public boolean isAny()
    {
        return false;
    }
    
    public boolean isUnion()
    {
        return false;
    }
    
    public final DSMElementType getDSMElementType()
    {
        return dsmType;
    }
    
    public final GOMElementType[] getBaseTypes()
    {
        return bases;
    }
    
    final boolean hasBases()
    {
        return bases != null;
    }
    
    /**
     * With pt null, returns this type's own text: the dsmType documentation, or else the model
     * definition's entry for the name. With a container pt, looks up this type's group in
     * pt.inheritedMap. Bit 1 asks for documentation of this name as child of pt and, when that is
     * empty, of each of pt's bases in collectBases order, prefixing the first hit with an
     * "Inherited from" note. Bit 2 gives a fixed resource page. Never returns null.
     */
    private String getInheritedDoc(ElementType pt)
    {
        String doc = null;
        String name = getName();
        if (pt == null)
        {
            if (dsmType != null)
                doc = dsmType.getDocumentation();
            if (doc == null || doc.length() == 0)
                doc = registry.definition.getDocumentation(name, null);
        }
        else
        {
            ElementGroup fi = (ElementGroup)pt.inheritedMap.get(name);
            // A type that is not a child of pt gets kind 0, matches neither branch and yields the
            // empty string.
            int kind = fi != null ? fi.kind : 0;
            if ((kind & 1) != 0)
            {
                doc = registry.definition.getDocumentation(name, pt);
                if (doc.length() == 0)
                {
                    Vector v = pt.collectBases(new Vector());
                    Enumeration enum_ = v.elements();
                    while (enum_.hasMoreElements())
                    {
                        ElementType b = (ElementType)enum_.nextElement();
                        doc = registry.definition.getDocumentation(name, b);
                        if (doc.length() > 0)
                            return new StringBuffer().
                            append(StringUtils.format("Inherited from its base "+
                                "<code>'%1%'</code>.", b.getName())).
                            append("<p>").append(doc).toString();
                    }
                    // No base had text, but the group came from a base other than pt, so only the
                    // provenance note is returned.
                    if (fi.parent != null && fi.parent != pt)
                        return StringUtils.format("Inherited from its base "+
                            "<code>'%1%'</code>.", fi.parent.getName());
                }
            }
            else
            if ((kind & 2) != 0)
            {
                doc = FileUtil.readResourceAsString(getClass(), 
                    "/com/syrenix/resources/doc/refs/added_as_base_et.htm");
            }
        }
        return doc != null ? doc : StringUtils.EMPTY;
    }
    
    /**
     * Builds a two-column HTML table of facts about this type, followed by paragraphs of
     * documentation: own, as child of ct (or of each member when ct is a union), per base, and
     * fixed notes for abstract, local and multi-valued types.
     */
    public String getDocumentationHtml(ElementType ct)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<table border=0 cellpadding=0 cellspacing=0 valign=top>");
        final String rowFormat = 
        "<tr><td width=90><font size=\"-1\"><b>%1%&nbsp;</b></font></td>" +
        "<td>%2%</td></tr>";
        // Derives formats from rowFormat by filling %2% with a wrapper that still holds %2%. For
        // example, valFormat with "Extends:" and "A, B" gives a row labelled Extends: with the
        // value <code>A, B</code>; intFormat nests once more to make the code blue.
        final String valFormat = 
        StringUtils.format(rowFormat, "%1%", "<code>%2%</code>");
        final String defFormat = 
        StringUtils.format(rowFormat, "%1%", "<i>%2%</i>");
        final String intFormat = 
        StringUtils.format(valFormat, "%1%", "<font color=\"blue\">%2%</font>");
        
        String defValname = getName();
        if (isUnion())
        {
            sb.append(StringUtils.format(valFormat, "Union&nbsp;Type:", 
                StringUtils.escapeHtml(getName())));
        }
        else
        {
            sb.append(StringUtils.format(valFormat, "Element&nbsp;Type:", 
                StringUtils.escapeHtml(defValname)));
            String dn = getDisplayName();
            if (!dn.equals(defValname))
                sb.append(StringUtils.format(valFormat, "Display&nbsp;Name:", 
                    StringUtils.escapeHtml(dn)));
        }
        if (isAbstract())
            sb.append(StringUtils.format(defFormat, "Abstract:", "(see description below)"));
        if (isLocal())
        {
            sb.append(StringUtils.format(defFormat, "Local:", "(see description below)"));
            sb.append(StringUtils.format(valFormat, "Global&nbsp;Name:", 
                StringUtils.escapeHtml(getGlobalName())));
        }
        // extends
        Vector sortedBases = null;
        if (bases != null)
        {
            sb.append(StringUtils.format(valFormat, "Extends:", 
                StringUtils.escapeHtml(StringUtils.joinWithString(bases, ", "))));
            // Despite the variable name, the list is in collectBases depth-first order, not
            // sorted.
            sortedBases = collectBases(new Vector());
            // inherits
            if (sortedBases.size() > bases.length)
                sb.append(StringUtils.format(valFormat, "All&nbsp;Bases:", 
                    StringUtils.escapeHtml(StringUtils.joinWithString(sortedBases, ", "))));
        }


        // heirs
        Vector vh = isAny() ? ArrayUtil.EMPTY_VECTOR : findHeirs();
        if (!vh.isEmpty())
        {
            Collections.sort(vh, NAME_ORDER);
            sb.append(StringUtils.format(valFormat, "All&nbsp;Heirs:", 
                StringUtils.escapeHtml(StringUtils.joinWithString(vh, ", "))));
        }
        

        // containers
        if (!isAny() && registry.definition.hasDocumentation(defValname))
        {
            // Containers are the global types whose inherited lookup of this name resolves to this
            // exact instance.
            HashMap map = collectContainers();
            if (!map.isEmpty())
            {
                Vector vc = new Vector(map.values());
                Collections.sort(vc, NAME_ORDER);
                StringBuffer containerList = new StringBuffer();
                for (int i = 0, ncont = vc.size(); i < ncont;)
                {
                    ElementType et = (ElementType)vc.get(i++);
                    // A container whose own base is also in the list is printed grey, so the most
                    // general containers stand out.
                    boolean base = true;
                    if (et.bases != null)
                    {
                        int b = et.bases.length;
                        while (--b >= 0)
                        {
                            if (map.containsKey(et.bases[b].getGlobalName()))
                            {
                                base = false;
                                break;
                            }
                        }
                    }
                    if (!base)
                        containerList.append("<font color=\"#666666\">");
                    containerList.append(StringUtils.escapeHtml(et.toString()));
                    // i was already advanced by the get above, so i < ncont means another entry
                    // follows and needs a separator.
                    if (i < ncont)
                        containerList.append(", ");
                    if (!base)
                        containerList.append("</font>");
                }
                sb.append(StringUtils.format(valFormat, "Contained&nbsp;in:", 
                    containerList.toString()));
            }
        }
        
        // def documentation
        super.appendDescription(sb, valFormat, defFormat, intFormat);
        
        sb.append("</table>");

        String doc = getInheritedDoc(null);
        if (doc.length() > 0)
            sb.append("<p>").append(doc);
        // Heading placed before each container-specific documentation block.
        String cdefInh = "<p><u>As child of <code>%1%</code></u>:<p>";
        if (ct != null)
        {
            if (ct.isUnion())
            {
                UnionType ut = (UnionType)ct;
                ElementType[] cm = ut.getMembers();
                for (int i = 0; i < cm.length; i++)
                {
                    doc = getInheritedDoc(cm[i]);
                    if (doc.length() > 0)
                    {
                        sb.append(StringUtils.format(cdefInh, cm[i].getName()));
                        sb.append(doc);
                    }
                }
            }
            else
            {
                doc = getInheritedDoc(ct);
                if (doc.length() > 0)
                {
                    sb.append(StringUtils.format(cdefInh, ct.getName()));
                    sb.append(doc);
                }
            }
        }
        if (sortedBases != null) // annotation is needed
        {
            String annotationDefInh = 
                "<p><u>Annotation for <code>%1%</code></u>:<p>";
            for (int i = 0; i < sortedBases.size(); i++)
            {
                final ElementType et = (ElementType)sortedBases.get(i);
                // Each base contributes its own documentation with pt null, under a heading naming
                // that base.
                doc = et.getInheritedDoc(null);
                if (doc.length() > 0)
                {
                    sb.append(StringUtils.format(annotationDefInh, et.getName()));
                    sb.append(doc);
                }
            }
        }

        if (isAbstract())
            sb.append("<p>").append(FileUtil.readResourceAsString(getClass(), 
                "/com/syrenix/resources/doc/refs/abstract_et.htm"));
        if (isLocal())
            sb.append("<p>").append(FileUtil.readResourceAsString(getClass(), 
                "/com/syrenix/resources/doc/refs/local_et.htm"));
        if (isMultiValued())
            sb.append("<p>").append(FileUtil.readResourceAsString(getClass(), 
                "/com/syrenix/resources/doc/refs/list_data_types.htm"));
        return sb.toString();
    }
    
    /**
     * A blank name counts as absent. The search then goes depth-first through bases in declared
     * order, each base also asking its own bases, and the first name found wins.
     */
    public String getSmallIconName()
    {
        String iname = dsmType.getSmallIconName();
        if (StringUtils.isBlank(iname))
            iname = null;
        if (iname == null && bases != null)
        {
            for (int i =0; i < bases.length; i++)
            {
                iname = bases[i].getSmallIconName();
                if (iname != null)
                    break;
            }
        }
        return iname;
    }
    
    /**
     * Same lookup as getSmallIconName, applied to the large icon.
     */
    public String getBigIconName()
    {
        String iname = dsmType.getBigIconName();
        if (StringUtils.isBlank(iname))
            iname = null;
        if (iname == null && bases != null)
        {
            for (int i =0; i < bases.length; i++)
            {
                iname = bases[i].getBigIconName();
                if (iname != null)
                    break;
            }
        }
        return iname;
    }
    
    public String toString()
    {
        return displayNameOf(true);
    }

    /**
     * Natural order is case-sensitive by global name, unlike NAME_ORDER, which uses display names
     * and puts ANY first.
     */
    public final int compareTo(Object o)
    {
        return globalName.compareTo(((ElementType)o).globalName);
    }
    
    /** 
     * Checks if the element matches this Element Type.
     */
    boolean matchesElement(GOMElementImpl element) throws DSMException
    {
        
        // Decides whether the element belongs to this type. An already typed element passes at
        // once when its type is this type or a subtype. Otherwise, unless both types are marked,
        // this type must be a subtype of the current one, so an element can only be retyped to
        // something more specific. Then the DSM rules and the filters must accept it.
        DSMElement dsmElement = element.getDSMElement();
        // if element already types and matches - shortcut
        DSMElementType eltype = dsmElement.getType();
        if (eltype != null)
        {
            if (eltype == dsmType)
                return true;
            
            ElementType type = (ElementType)eltype.getGeneratorType();
            if (type.inheritsFrom(this))
                return true;
            
            // This if has no braces; it guards only the inheritsFrom check below it.
            if (!flagged || !type.flagged) 
            // first check inheritance
            if (!inheritsFrom(type))
                return false;
        }
        // second check element type rules
        if (!dsmType.isValidFor(dsmElement))
            return false;
        
        // finally check the filter expressions
        if (hasFilter && !matchesFilter(element.createQueryContext()))
            return false;
        
        // Stamping the type makes the next call for this element hit the eltype == dsmType
        // shortcut.
        dsmElement.setType(dsmType);
        
        return true;
    }
    
    /** 
     * Use it to check that "this node" matches filterExpr rule
     */
    private boolean matchesFilter(QueryCompiler ctx) throws DSMException
    {
        // Compiled once, with the context of the first call, as a boolean query; the cached query
        // is reused for all later elements.
        if (filterExpr != null)
        {
            if (filterQuery == null)
            {
                try
                {
                    filterQuery = ctx.parseAs(filterExpr, QueryOptions.BOOLEAN);
                }
                catch (FlexQueryException ex)
                {
                    // A compile error is reported as a bad definition of the model's DSM type,
                    // with the filter text and the parser message.
                    throw new DSMException(StringUtils.format(
                        "Wrong definition of DSM Type '%1%'.\n"+
                        "Invalid expression of element type '%2%' filter:\n\n"+
                        "%3%\n\n%4%", 
                        new String[] 
                        {
                                registry.getTypeName(),
                                getName(), 
                                filterExpr,
                                ex.getMessage()
                        }
                    ));
                }
            }
            try
            {
                // The cast depends on the BOOLEAN parse option making evaluation produce a
                // Boolean.
                if (!((Boolean)ctx.evaluate(filterQuery)).booleanValue()) // filter rule
                    return false;
            }
            catch (FlexQueryException ex)
            {
                // Evaluation errors are labelled with this type's name, then wrapped so the cause
                // is kept.
                ex.label = StringUtils.format(
                    "At filter expression of element type '%1%'", getName());
                throw new DSMException(ex.toString(), ex);
            }
        }
        // now check base rules
        if (bases != null)
            for (int idx = bases.length; --idx >= 0;)
            {
                // Base filters are checked from the last declared base back to the first, and each
                // recursively checks its own bases; all of them must pass.
                ElementType base = bases[idx];
                if (base.hasFilter && !base.matchesFilter(ctx))
                    return false;
            }
        return true;
    }
    
    public ElementType matchElement(GOMElementImpl element) throws DSMException
    {
        // Returns this when the element matches, else null.
        return matchesElement(element) ? this : null;
    }
    
    /**
     * Returns true even if some of its children is inherited.
     */
    public final boolean hasChildElements()
    {
        // Counts the attribute table, which also holds entries copied from kind-0 bases in
        // resolveBases.
        return children.count() > 0;
    }
    
    public final AttributeTable getChildIndex()
    {
        return children;
    }
    
    public final Enumeration childNames()
    {
        return children.sortedElements();
    }
    
    public final Attribute getChild(String name)
    {
        return name != null ? children.get(name) : null;
    }
    
    /**
     * Returns true if has any child element, including those gathered from bases.
     */
    public boolean hasChildren()
    {
        // Reads childMap, so children merged from kind-0 bases count as well as direct ones.
        return !childMap.isEmpty();
    }
  
    /**
     * Returns sorted collection of ElementType's (NOT instances of ElementGroup)
     */
    public Iterator iterateInherited()
    {
        // Groups whose kind has neither bit 1 nor bit 2 set are left out of the result.
        Vector v = new Vector(inheritedMap.size());
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            if ((fi.kind & (1|2)) != 0) // all kinds
                v.add(fi.element);
        }
        Collections.sort(v, NAME_ORDER);
        return v.iterator();
    }

    /**
     * Includes ANY types when allowed.
     * 
     * @param allowSelfRefs whether ANY types are included
     * @return sorted iterator of child types
     */
    public Iterator iterateSelectable(boolean allowSelfRefs)
    {
        // The extra slot is for the registry's global type, added only when self references are
        // requested, this type does not already accept ANY, and allowsAny() is true.
        Vector v = new Vector(inheritedMap.size() + 1);
        if (allowSelfRefs && !acceptsAny() && allowsAny())
            v.add(registry.getGlobalType());
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            if ((fi.kind & (1|2)) != 0 
            && (allowSelfRefs || !fi.element.isAny()))
                v.add(fi.element);
        }
        Collections.sort(v, NAME_ORDER);
        return v.iterator();
    }

    /**
     * Returns the child types of the child map.
     * 
     * @param allowSelfRefs whether ANY types are included
     * @return sorted iterator of child types
     */
    public Iterator iterateChildren(boolean allowSelfRefs)
    {
        // Reads childMap without any kind filter, so bases added by buildInheritedMap are not
        // included.
        Vector v = new Vector(childMap.size());
        Iterator it = childMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            if (!allowSelfRefs && fi.element.isAny())
                continue;
            v.add(fi.element);
        }
        Collections.sort(v, NAME_ORDER);
        return v.iterator();
    }
    
    /**
     * Fills the map with entries key=GlobalName; value=ElementType
     */
    public void collectGlobalNames(HashMap globalName_etDsm)
    {
        // Keys are global names, so two groups holding types with the same global name leave only
        // the later one in the map.
        Iterator it = inheritedMap.values().iterator();
        // fill hash map with {key=GlobalName; value=ElementType}
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            final ElementType child;
            globalName_etDsm.put(
                (child = fi.element).getGlobalName(), child);
        }
    }
 
    public boolean isReferenced()
    {
        return referenced;
    }
    
    /**
     * Scans every global type of the registry, so the cost grows with the model size.
     */
    private HashMap collectContainers()
    {
        HashMap hash = new HashMap();
        Iterator it = registry.iterateGlobalTypes();
        while (it.hasNext())
        {
            ElementType pt = (ElementType)it.next();
            if (pt.findInherited(name) == this)
                hash.put(pt.getGlobalName(), pt);
        }
        return hash;
    }
    
    public ElementType findInherited(String eldefName)
    {
        // Lookup is by identifier (getName), not by global name.
        ElementGroup fi = (ElementGroup)inheritedMap.get(eldefName);
        return fi != null ? fi.element : null;
    }
    
    public boolean hasInherited(ElementType child)
    {
        return inheritedMap.containsKey(child.getName());
    }
    
    public boolean acceptsAny()
    {
        // True when the inherited map holds a group under the key <ANY>.
        return inheritedMap.containsKey("<ANY>");
    }
    
    public Vector getChildren()
    {
        Iterator it = childMap.values().iterator();
        Vector vc = new Vector(childMap.size());
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            vc.add(fi.element);
        }
        return vc;
    }
    
    public boolean hasChild(ElementType child)
    {
        return childMap.containsKey(child.getName());
    }

    
    public final Enumeration getChildPaths(ElementType child)
    {
        ElementGroup fi =(ElementGroup)inheritedMap.get(child.getName());
        // Returns the member paths recorded for that child, or an empty enumeration when it is not
        // an inherited child.
        return fi != null ? fi.members.elements() : ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public final boolean allowsAny()
    {
        return registry.caseSensitive;
    }
    
    /**
     * Find inherited child by its name
     */
    public final ElementType findByName(String et_name)
    {
        // Tries this type's inherited map first, then searches each child's map depth-first and
        // returns the first hit.
        return findRecursive(et_name, new HashMap());
    }

    /**
     * hd holds global names already searched, so cycles end. This type itself is not pre-marked,
     * so one extra pass over it can happen when a child contains it.
     */
    private ElementType findRecursive(String et_name, HashMap hd)
    {
        ElementType type = null;
        // direct element
        ElementGroup found = (ElementGroup)inheritedMap.get(et_name);
        if (found != null)
            return found.element;

        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            if (!hd.containsKey(element.globalName))
            {
                hd.put(element.globalName, element);
                // recursive call
                if ((type = element.findRecursive(et_name, hd)) != null)
                    return type;
            }
        }
        return null;
    }
    
    
    /** 
     * Checks whether the type (or every member of a union type) can be
     * reached through the child types at any depth.
     * 
     * @param tt child ElementType instance 
     * @return true if reachable
     */
    public boolean isReachableFrom(ElementType tt)
    {
        // ANY and null are never reachable. For a union, every member must be reachable; hdd is
        // cleared before each member so each search starts from scratch.
        if (tt != null && !tt.isAny())
        {
            HashMap hdd = new HashMap();
            if (tt.isUnion())
            {
                ElementType[] types = ((UnionType)tt).getMembers();
                int i = types.length;
                while (--i >= 0)
                {
                    hdd.clear();
                    if (!reachesDescendant(types[i], hdd))
                        return false;
                }
                return true;
            }
            else
                return reachesDescendant(tt, hdd);
        }
        else
            return false;
    }
    
    /**
     * Walks only childMap, so bases added in inheritedMap do not count and ANY gives no shortcut,
     * unlike canContainRec. Each unvisited child is compared with the target before it is marked
     * and searched.
     */
    private boolean reachesDescendant(ElementType tt, HashMap hdd)
    {
        // target ElementType is direct element or base
        // direct element
        Iterator it = childMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            if (!hdd.containsKey(element.getGlobalName()))
            {
                // check if are in line
                if (element == tt)
                    return true;

                hdd.put(element.getGlobalName(), element);
                if (element.reachesDescendant(tt, hdd))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns sorted list of descendant ElementTypes
     * 
     * @return ordered vector of all descendant ElementTypes
     */
    public Iterator getAllDescendants(boolean allowAny)
    {
        // Results are keyed by global name, then sorted with NAME_ORDER.
        HashMap gname_et = new HashMap();
        collectDescendants(gname_et, allowAny);
        Vector v = new Vector(gname_et.values());
        Collections.sort(v, NAME_ORDER);
        return v.iterator();
    }
    
    public void collectDescendants(HashMap v, boolean allowAny)
    {
        // After the walk, the <ANY> key either gets the registry's global type, when requested and
        // allowed, or is removed, so callers see a consistent ANY entry.
        collectInherited(v, new HashMap());
        if (allowAny)
        {
            if (allowsAny())
                v.put("<ANY>", registry.getGlobalType());
        }
        else
            v.remove("<ANY>");
    }

    public void collectAll(HashMap v)
    {
        collectInherited(v, new HashMap());
    }
    
    /**
     * Adds every type reachable through inheritedMap chains, keyed by global name; the first entry
     * for a key is kept. doneSet is separate from v, so types the caller put in v beforehand are
     * still searched.
     */
    private void collectInherited(HashMap v, HashMap doneSet)
    {
        Iterator children = inheritedMap.values().iterator();
        while (children.hasNext())
        {
            ElementGroup fi = (ElementGroup)children.next();
            ElementType child = fi.element;
            if (!v.containsKey(child.getGlobalName()))
                v.put(child.getGlobalName(), child);
            if (!doneSet.containsKey(child.globalName))
            {
                doneSet.put(child.globalName, child);
                child.collectInherited(v, doneSet);
            }
        }
    }
    
    public void collectChildren(HashMap v)
    {
        collectChildTypes(v, new HashMap());
    }
    
    /**
     * Same walk as collectInherited but through childMap, so only real children are collected and
     * bases added as kind-2 groups are not.
     */
    private void collectChildTypes(HashMap v, HashMap doneSet)
    {
        Iterator children = childMap.values().iterator();
        while (children.hasNext())
        {
            ElementGroup fi = (ElementGroup)children.next();
            ElementType child = fi.element;
            if (!v.containsKey(child.getGlobalName()))
                v.put(child.getGlobalName(), child);
            if (!doneSet.containsKey(child.globalName))
            {
                doneSet.put(child.globalName, child);
                child.collectChildTypes(v, doneSet);
            }
        }
    }
    /**
     * Checks whether the type (or every member of a union type) may be
     * contained at any depth, inherited children included.
     * 
     * @param tt cargo ElementType instance
     * @return true if can contain
     */
    public boolean canContain(ElementType tt)
    {
        // Like isReachableFrom but walks inheritedMap and succeeds as soon as this type or any
        // type reached accepts ANY. ANY or null cargo is never containable. For a union, every
        // member must be containable.
        if (tt != null && !tt.isAny())
        {
            if (acceptsAny())
                return true;
            HashMap hdd = new HashMap();
            if (tt.isUnion())
            {
                ElementType[] types = ((UnionType)tt).getMembers();
                int i = types.length;
                while (--i >= 0)
                {
                    hdd.clear();
                    if (!canContainRec(types[i], hdd))
                        return false;
                }
                return true;
            }
            else
                return canContainRec(tt, hdd);
        }
        else
            return false;
    }
    
    private boolean canContainRec(ElementType tt, HashMap hddd)
    {
        // any element is descendant of ANY
        if (acceptsAny())
            return true;
        // target ElementType is direct element or base
        // direct element
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            if (!hddd.containsKey(element.getGlobalName()))
            {
                // check if are in line
                if (element == tt)
                    return true;

                hddd.put(element.getGlobalName(), element);
                if (element.canContainRec(tt, hddd))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true if this element contains (directly or via some of its 
     * inheritance descendant) any type object from the specified global names 
     * map.
     * 
     * @return true if contains any type from the list
     */
    public boolean containsAny(HashMap etMatches, boolean directAndViaBases)
    {
        // An empty target map can never match. The flag chooses between two walks of inheritedMap:
        // containsAnyRec also succeeds where ANY is accepted, containsAnyDeep matches global names
        // only.
        if (etMatches.isEmpty())
            return false;
        return directAndViaBases ? containsAnyDeep(etMatches, new HashMap())
            : containsAnyRec(etMatches, new HashMap());
    }
    
    private boolean containsAnyRec(HashMap etMatches, HashMap donehash)
    {
        // any element is descendant of ANY
        if (acceptsAny())
            return true;
        // direct element
        
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            // Each global name is checked against the targets on first sight, then marked before
            // recursing so shared and cyclic children are searched once.
            if (!donehash.containsKey(element.getGlobalName()))
            {
                if (etMatches.containsKey(element.getGlobalName()))
                    return true;
                
                donehash.put(element.getGlobalName(), element);
                if (element.containsAnyRec(etMatches, donehash))
                    return true;
            }
        }
        return false;
    }
    
    private boolean containsAnyDeep(HashMap etMatches, HashMap donehash)
    {
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            if (!donehash.containsKey(element.getGlobalName()))
            {
                if (etMatches.containsKey(element.getGlobalName()))
                    return true;
                
                donehash.put(element.getGlobalName(), element);
                if (element.containsAnyDeep(etMatches, donehash))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true as soon as any one of types is reached by identity, or any type on the way
     * accepts ANY. The caller supplies donehash, and names already in it are skipped.
     */
    public boolean containsAllOf(ElementType[] types, HashMap donehash)
    {
        // any element is descendant of ANY
        if (acceptsAny())
            return true;
        // direct element
        Iterator it = inheritedMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType element = fi.element;
            if (!donehash.containsKey(element.getGlobalName()))
            {
                for (int i = types.length; --i >= 0;)
                    if (types[i] == element)
                        return true;
                
                donehash.put(element.getGlobalName(), element);
                if (element.containsAllOf(types, donehash))
                    return true;
            }
        }
        return false;
    }
    
    // Lazy calculation
    public boolean isRecursive()
    {
        // Cached on the first call and never recomputed, so it should only be called once childMap
        // has been built; otherwise an empty map would be cached as false.
        if (!computed)
        {
            recursive = isReachableFrom(this);
            computed = true;
        }
        return recursive;
    }
    
    /**
     * Adds bases depth-first in declared order and skips any already present. For A with bases [B,
     * C] and B with base C, it adds B, then C through B, then skips C, giving [B, C].
     */
    Vector collectBases(Vector v)
    {
        if (this.bases != null)
            for (int i =0; i < this.bases.length; i++)
            {
                ElementType pt = this.bases[i];
                if (v.indexOf(pt) < 0)
                {
                    v.add(pt);
                    pt.collectBases(v);
                }
            }
        return v;
    }
    
    /**
     * Lists every global type that inherits from this one, directly or through other bases.
     */
    private Vector findHeirs()
    {
        Vector v = new Vector();
        Iterator iterator = registry.iterateGlobalTypes();
        while (iterator.hasNext())
        {
            ElementType pt = (ElementType)iterator.next();
            if (pt.inheritsFrom(this))
                v.add(pt);
        }
        return v;
    }

    /**
     * Checks only the directly declared bases, by identity.
     */
    public boolean hasBase(ElementType base)
    {
        if (this.bases != null)
        {
            for (int i =bases.length; --i >= 0;)
                if (bases[i] == base)
                    return true;
        }
        return false;
    }
    
    public boolean isInheritedBy(ElementType tt)
    {
        return tt != null && tt.inheritsFrom(this);
    }
    
    public boolean inheritsFromAny(ElementType[] types)
    {
        for (int i = types.length; --i >= 0;)
            if (types[i].inheritsFrom(this))
                return true;
        return false;
    }

    public boolean inheritsFrom(ElementType base)
    {
        // A base that was never named by any type stays concrete, so no type can inherit from it;
        // this also avoids walking the bases. A type is never reported as inheriting from itself.
        if (base == null || base.concrete)
            return false;

        // Every type counts as inheriting from ANY.
        if (base.isAny())
            return true;

        if (bases != null)
        {
            for (int i = bases.length; --i >= 0;)
            {
                ElementType pt = bases[i];
                if (pt == base || pt.inheritsFrom(base))
                    return true;
            }
        }
        return false;
    }
    
    public final boolean isSameOrSubtypeOf(ElementType[] baseTypes)
    {
        for (int i = baseTypes.length; --i >= 0;)
        {
            ElementType base = baseTypes[i];
            if (this == base || inheritsFrom(base))
                return true;
        }
        return false;
    }
    
    public final boolean isMarked()
    {
        return flagged;
    }
    
    public boolean isCompatibleWith(ElementType tt)
    {
        // Unions decide compatibility themselves; otherwise the relation holds both ways: same
        // type, ancestor or descendant.
        if (tt instanceof UnionType)
            return tt.isCompatibleWith(this);
        
        return 
            tt == this        // itself
            || isInheritedBy(tt)    // base
            || inheritsFrom(tt);    // descendant
    }

    public Iterator iterateMatching(boolean allowAny)
    {
        Vector v = new Vector();
        Iterator iterator = registry.iterateGlobalTypes();
        while (iterator.hasNext())
        {
            ElementType pt = (ElementType)iterator.next();
            // ANY types are included only when allowAny is set and are never checked for
            // inheritance.
            if (pt.isAny())
            {
                if (allowAny)
                    v.add(pt);
                continue;
            }
            
            if (pt == this ||
                isInheritedBy(pt) ||
                inheritsFrom(pt))
            {
                v.add(pt);
            }
        }
        Collections.sort(v, NAME_ORDER);
        return v.iterator();
    }
    
    public boolean isCompatibleWithTypeOf(ElementType tt)
    {
        // One-directional: this must be tt or a subtype of it, or for a union, whatever
        // UnionType.isSubtypeOfAny decides.
        if (tt instanceof UnionType)
            return ((UnionType)tt).isSubtypeOfAny(this);
        
        return tt == this || this.inheritsFrom(tt);
    }
    
    /**
     * The flag doubles as a visited mark, so an ancestor shared by several paths is walked once.
     */
    private void markRecursively()
    {
        if (!flagged)
        {
            this.flagged = true;
            if (bases != null)
                for (int i = bases.length; --i >= 0;)
                    bases[i].markRecursively();
        }
    }
    
    private void resolveBases(HashMap hash) throws DSMException
    {
        // Links the base references to ElementType instances, resolving each base's own bases
        // first. hash holds the global names on the current resolution path. With A based on B and
        // B based on A, resolving A puts A, resolving B puts B, and B's base A is already present,
        // so the definition is rejected as cyclic.
        DSMNamed[] baseRefs = dsmType.getBaseRefs();
        if (baseRefs == null)
        {
            // still no parent
        }
        else
        {
            // avoid deadlock (cyclic deps)
            if (hash == null)
                hash = new HashMap();
            hash.put(globalName, this);
            
            int n = baseRefs.length;
            bases = new ElementType[n];
            baseFlags = new int[n];
            for (int i = 0; i < n; i++)
            {
                final DSMNamed baseRef = baseRefs[i];
                final String id = baseRef.getName();
                final int kind = baseRef.getKind();
                final ElementType base = registry.findGlobalType(id);
                
                if (base == null)
                    DSMModel.throwInvalidDefinition(
                    StringUtils.format("Unknown base ID '%1%' " +
                        "in definition of Element Type '%2%'", 
                        id, getName()));
                if (hash.containsKey(id))
                    DSMModel.throwInvalidDefinition(
                    StringUtils.format("Element Type '%1%' is involved " +
                        "in cyclic inheritance", 
                        base.getName()));
                // Being named as a base makes the type non-concrete, so inheritsFrom will consider
                // it.
                base.concrete = false;
                
                if (!base.linked)
                    base.resolveBases(hash);
                
                // Only bases of types with several bases, and their ancestors, are marked.
                if (n > 1)
                    base.markRecursively();
                
                // inherit the container value type
                if (valueType == 1)
                {
                    // When this type's valueType is 1 it copies the base's value type and formula;
                    // if the copied value is still 1, the next base is consulted too.
                    valueType = base.valueType;
                    formulaExpr = base.formulaExpr;
                }
                // inherit the container child tabs
                if (kind == 0)
                    this.children.putAll(base.children.orderedElements(),
                        false);
                // inherit filters
                if (base.hasFilter)
                    this.hasFilter = true;
                // save base
                bases[i] = base;
                // Bases are stored even when their kind passes neither children nor attributes, so
                // inheritance checks still see them.
                baseFlags[i] = kind;
            }
            // deadlock relieve
            hash.remove(globalName);
        }
        // Set even when there are no base references, so resolveInheritance does not call
        // resolveBases again.
        this.linked = true;
    }
    
    void resolveInheritance() throws DSMException
    {
        // Idempotent: bases call this first, so several heirs may trigger it before the registry
        // does.
        if (collected)
            return;
        
        if (!this.linked)
            resolveBases(null);
        
        // Bases are linked first because resolveBases copies attributes from kind-0 bases into the
        // table whose context is attached here.
        super.resolveReference(this.registry);
        this.children.attachContext(this.registry);
        
        DSMResource[] childRefs = dsmType.getChildRefs();
        if (childRefs != null)
        {
            for (int i = 0; i < childRefs.length; i++)
            {
                DSMResource ref = childRefs[i];
                String id = ref.getPath();
                if (id != null)
                {
                    ElementType child = registry.findGlobalType(id);
                    if (child == null)
                        DSMModel.throwInvalidDefinition(
                        StringUtils.format("Element Type '%1%' contains " +
                            "unknown child '%2%'", 
                            getName(), id));
                    // A reference with a null path is skipped; an unknown id rejects the
                    // definition.
                    ElementGroup fi = 
                        new ElementGroup(child, new ArrayKey(ref), this);
                    childMap.put(child.getName(), fi);
                    // avoid "unreferenced element type" for "any"
                    if (child != this)
                        child.referenced = true;
                }
            }
        }
        // Until buildInheritedMap runs, the inherited lookups see exactly childMap.
        this.inheritedMap = childMap;
        // gather from my bases
        if (bases != null)
            for (int i = 0; i < bases.length; i++)
            {
                // only bases of kind 0 pass their children
                if (baseFlags[i] != 0)
                    continue;
                ElementType base = bases[i];
                // The base must be collected first so its childMap already holds what it inherited
                // from its own bases.
                if (!base.collected)
                    base.resolveInheritance();
                Iterator it = base.childMap.values().iterator();
                while (it.hasNext())
                {
                    ElementGroup bfi = (ElementGroup)it.next();
                    final ElementType bfi_et = bfi.element;
                    final String bfi_et_name = bfi_et.getName();
                    // A base child with no local group is copied in with its member paths. An
                    // existing group for the same element gains the base's paths. A same-named
                    // group holding another element is left as is, so the local declaration
                    // overrides the base.
                    ElementGroup found = 
                        (ElementGroup)this.childMap.get(bfi_et_name);
                    if (found == null)
                    {
                        found = new ElementGroup(bfi);
                        childMap.put(bfi_et_name, found);
                        found.addMembers(bfi.members);
                    }
                    else
                    if (found.element == bfi_et) // not excluded
                    {
                        found.addMembers(bfi.members);
                    }
                }
            }
        this.collected = true;
    }
    
    void buildInheritedMap()
    {
        // Needs the bases of all children linked, since collectBases reads them. Each direct group
        // is stored under its child name, and every transitive base of that child gets a group of
        // kind 2 that collects the child's member paths. For child Circle with base Shape, the map
        // gains a Shape group of kind 2 whose members include Circle's paths.
        inheritedMap = new HashMap();
        Iterator it = childMap.values().iterator();
        while (it.hasNext())
        {
            ElementGroup fi = (ElementGroup)it.next();
            ElementType child = fi.element;
            inheritedMap.put(child.getName(), fi);
            
            Vector v = child.collectBases(new Vector());
            Enumeration enum_ = v.elements();
            // Element Type can define only one group for itself and its parents
            // => no recursive base checking
            while (enum_.hasMoreElements())
            {
                ElementType base = (ElementType)enum_.nextElement();
                ElementGroup fi_base = (ElementGroup)inheritedMap.get(base.getName());
                if (fi_base == null)
                {
                    fi_base = new ElementGroup(base, 2/*inherited*/);
                    inheritedMap.put(base.getName(), fi_base);
                    // A type listed among its own child's bases does not mark itself as
                    // referenced.
                    if (base != this)
                        base.referenced = true;
                }
                else
                    fi_base.kind |= 2; // already declared
                // The base group gathers member paths from every child that derives from it, so
                // one base can collect paths from several children.
                fi_base.addMembers(fi.members);
            }
        }
    }
}
