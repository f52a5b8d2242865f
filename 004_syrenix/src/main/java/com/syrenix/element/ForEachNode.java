/*
 * Configures a repeat section that iterates over elements of a target element type. Scope chooses
 * how elements are selected: by location rules, by first/next expressions or by an enumeration
 * expression. The node also holds filter, sorting and grouping settings. readField fills these
 * from a TemplateTokenizer by numeric field id, and writeBody writes them back through
 * TemplateDumpWriter, with the matching ids noted beside each write. Its body is a
 * ForEachNodeState, whose element type is whatever target the node holds at the time.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.location.LocationRule;
import com.syrenix.render.SortableComparator;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.UnionType;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import static com.syrenix.ui.StringUtils.EMPTY;
import static com.syrenix.ui.StringUtils.isNotBlank;

public class ForEachNode
    extends RepeatSection
{
    public ForEachNode() { }
    
    /**
     * Backs copy(). Strings and target are shared references, while each location rule and the
     * sort key are cloned, so editing one node's rules or key leaves the other unchanged.
     */
    private ForEachNode(ForEachNode copied)
    {
        // super(copied) runs before the field initializers, so elements is a fresh empty Vector by
        // the time the loop below fills it.
        super(copied);
        
        target = copied.target;
        scope = copied.scope;
        filterByKey = copied.filterByKey;
        filterByKeyCond = copied.filterByKeyCond;
        filter = copied.filter;
        firstElementExpr = copied.firstElementExpr;
        nextElementExpr = copied.nextElementExpr;
        elementEnumExpr = copied.elementEnumExpr;
        
        Enumeration e2 = copied.elements.elements();
        while( e2.hasMoreElements() )
        {
            LocationRule copy = (LocationRule)e2.nextElement();
            this.elements.add( copy.clone() );
        }
        
        sorting = copied.sorting;
        if(copied.sortingKey != null)
            sortingKey = (SortableComparator)copied.sortingKey.clone();
        sortingCond = copied.sortingCond;
        groupingKeyExpr = copied.groupingKeyExpr;
    }
    
    // -------------------------------------------------------
    
    protected Group createBody() { return new ForEachNodeState(this); }

    private ElementType target = null;
    
    public void setTarget(ElementType target) { this.target = target; }
    
    public ElementType getTarget() { return target; }
    
    /**
     * Applicability is decided entirely by the body's matchesAll; target itself is not checked
     * here.
     */
    public boolean isApplicableTo(ElementType et)
    {
        if(!body.matchesAll(et))
            return false;
        return true;
    }

    /**
     * Scope picks which selection fields writeBody emits: 5 and 6 write the rules, 7 the first and
     * next element expressions, and 8 the enumeration expression; other values write none of them.
     * The default of 5 means rules.
     */
    private int scope = 5;
    
    public int getScope() { return scope; }
    
    public void setScope(int scope) { this.scope = scope; }
    
    private Vector elements = new Vector();
    
    public Vector getElements() { return elements; }
    
    /**
     * Keeps the caller's Vector itself, so later changes the caller makes to it show up in this
     * node.
     */
    public void setElements(Vector elements) { this.elements = elements; }
    
    private String firstElementExpr = EMPTY;
    
    public String getFirstElementExpr() { return firstElementExpr; }
    
    public void setFirstElementExpr(String firstElementExpr) { this.firstElementExpr = firstElementExpr; }
    
    private String nextElementExpr = EMPTY;
    
    public String getNextElementExpr() { return nextElementExpr; }
    
    public void setNextElementExpr(String nextElementExpr) { this.nextElementExpr = nextElementExpr; }
    
    private String elementEnumExpr = EMPTY;
    
    public String getElementEnumExpr() { return elementEnumExpr; }
    
    public void setElementEnumExpr(String elementEnumExpr) { this.elementEnumExpr = elementEnumExpr; }
    
    private String filterByKey = EMPTY;
    
    public String getFilterByKey() { return filterByKey; }
    
    public void setFilterByKey(String filterByKey) { this.filterByKey = filterByKey; }
    
    private String filterByKeyCond = EMPTY;
    
    public String getFilterByKeyCond() { return filterByKeyCond; }
    
    public void setFilterByKeyCond(String filterByKeyCond) { this.filterByKeyCond = filterByKeyCond; }
    
    private String filter = EMPTY;
    
    public String getFilter() { return filter; }
    
    public void setFilter(String filter) { this.filter = filter; }
    
    /**
     * Delegates to the accessor, passing target even while it is still null.
     */
    public boolean matchesAccessor(BaseControl accessor)
    {
        return accessor.acceptsMatch(target);
    }
    
    /**
     * When sorting is 0, writeBody skips the sort key, sort condition and grouping key altogether,
     * so these are saved only for a nonzero mode.
     */
    private int sorting = 0;
    
    public int getSorting() { return sorting; }
    
    public void setSorting(int sorting) { this.sorting = sorting; }
    
    private SortableComparator sortingKey = null;

    public SortableComparator getSortingKey() { return sortingKey; }
    
    public void setSortingKey(SortableComparator sortingKey) { this.sortingKey = sortingKey; }
    
    private String sortingCond = EMPTY;

    public String getSortingCond() { return sortingCond; }
    
    /**
     * Unlike the other setters, this one trims its input and turns null into EMPTY, so "  x " is
     * stored as "x".
     */
    public void setSortingCond(String sortingCond) { this.sortingCond = sortingCond != null ? sortingCond.trim() : EMPTY; }
    
    private String groupingKeyExpr = EMPTY;
    
    public String getGroupingKeyExpr() { return groupingKeyExpr; }
    
    public void setGroupingKeyExpr(String groupingKeyExpr) { this.groupingKeyExpr = groupingKeyExpr; }

    public int getTypeId()
        { return 9; }
    
    /**
     * Appends the target's label to the inherited kind name, giving "<kind> by 'Label'", or
     * "<kind> by ???" when no target is set.
     */
    protected String getKindName()
    {
        String originalName = super.getKindName();
        if(target != null)
        {
            String typeName = target.getLabel(true);
            return StringUtils.format("%1% by '%2%'", originalName, typeName);
        }
        return StringUtils.format("%1% by ???", originalName);
    }

    /**
     * This kind selects the open and close tags that TemplateDumpWriter.writeNode puts around the
     * node.
     */
    public int getKind()
        { return KIND_ELEMENT_ITERATOR; }

    public TemplateComponent copy()
    {
        return new ForEachNode(this);
    }
    
    // -------------------------------------------------------

    public boolean hasMatchingEt()
        { return getType() != null && target != null; }

    // -------------------------------------------------------
    // Tag data read and write

    public boolean readField(int id2, TemplateTokenizer in)
        throws TemplateException, IOException
    {
        // Each case consumes one field value and returns true; unrecognised ids go to the
        // superclass. Two ids load target (a set of type alternatives or a single type), and two
        // ids load the sort key.
        switch(id2)
        {
        case 972976598:
            target = in.readTypeAlternatives();
            return true;
        case 1971048989:
            target = in.readType();
            return true;
        case 78726708:
            scope = in.readEnum(TemplateConstants.SCOPE_CODES);
            return true;
        case 78336215:
            elements = in.readRules(getType());
            return true;
        case 742875847:
            firstElementExpr = in.readExpression();
            return true;
        case 1284879172:
            nextElementExpr = in.readExpression();
            return true;
        case -1226008368:
            elementEnumExpr = in.readExpression();
            return true;
        case 422493438:
            filterByKey = in.readExpression();
            return true;
        case -110095933:
            filterByKeyCond = in.readExpression();
            return true;
        case 2073804664:
            filter = in.readExpression();
            return true;
        case -1306599068:
            sorting = in.readEnum(TemplateConstants.SORT_CODES);
            return true;
        case -1828176913:
        case -613162780:
            // The key is parsed against target as it stands when this id is read, so if target
            // comes later in the input, the key is read with a null target.
            sortingKey = in.readConstraint(target);
            return true;
        case -1828405987:
            sortingCond = in.readExpression();
            return true;
        case -2055442511:
            groupingKeyExpr = in.readExpression();
            return true;
        default:
            return super.readField(id2, in);
        }
    }
    
    protected void writeBody(TemplateDumpWriter out)
    {
        // Inherited fields are written first, then this node's fields in a fixed order.
        super.writeBody(out);
        
        // 972976598
        if(target != null)
        {
            // A union target is written as a quoted list of its global names under TARGET_ETS; any
            // other type is written as one name under TARGET_ET.
            if(target.isUnion())
                out.writeEnumerationQuoted( ((UnionType)target).enumerateGlobalNames(), "TARGET_ETS" );
            else
                out.writeNameRef( target.getGlobalName(), "TARGET_ET" );
        }
        
        // 78726708
        out.writeIndexedString(scope, TemplateConstants.SCOPE_CODES, "SCOPE");

        switch(scope)
        {
        case 5:
        case 6:
            out.writeRules( elements.elements() );
            break;
        case 7:
            if(isNotBlank(firstElementExpr))
                out.writeQuoted(firstElementExpr, "FIRST_ELEMENT_EXPR");
            if(isNotBlank(nextElementExpr))
                out.writeQuoted(nextElementExpr, "NEXT_ELEMENT_EXPR");
            break;
        case 8:
            if(isNotBlank(elementEnumExpr))
                out.writeQuoted(elementEnumExpr, "ELEMENT_ENUM_EXPR");
            break;
        }
        
        // 422493438
        if(isNotBlank(filterByKey))
            out.writeQuoted(filterByKey, "FILTER_BY_KEY");
        
        // -110095933
        if(isNotBlank(filterByKeyCond))
            out.writeQuoted(filterByKeyCond, "FILTER_BY_KEY_COND");
        
        // 2073804664
        if(isNotBlank(filter))
            out.writeQuoted(filter, "FILTER");

        // -1306599068
        if(sorting != 0)
        {
            // The mode is written as its SORT_CODES entry, so that array needs an element at every
            // sorting index used.
            out.writeIndexedString(sorting, TemplateConstants.SORT_CODES, "SORTING");

            // Only modes 2 through 7 carry a sort key; for any other nonzero mode, a key set on
            // the node is not written.
            switch(sorting)
            {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if(sortingKey != null)
                    out.writeValue(target, sortingKey, "SORTING_KEY");
                break;
            }

            // -1828405987
            if(isNotBlank(sortingCond))
                out.writeQuoted(sortingCond, "SORTING_COND");

            // -2055442511
            if(isNotBlank(groupingKeyExpr))
                out.writeQuoted(groupingKeyExpr, "GROUPING_KEY_EXPR");
        }
    }

    // -------------------------------------------------------
    
    private final static class ForEachNodeState
        extends BodySection
    {
        /**
         * Back-reference to the owning node, read by getType so the body follows any later
         * setTarget.
         */
        ForEachNode node;
        
        public ForEachNodeState(ForEachNode owner)
        {
            super(owner);
            node = owner;
        }
        
        private ForEachNodeState(ForEachNode owner, ForEachNodeState copied)
        {
            super(owner, copied);
            this.node = owner;
        }
        
        /**
         * Casts the new owner to ForEachNode, so copying into any other owner throws
         * ClassCastException.
         */
        public ContainerElement copyFor(TemplateParseContext owner)
        {
            return new ForEachNodeState((ForEachNode)owner, this);
        }
        
        /**
         * Returns null when no owner is attached or no target is set.
         */
        public ElementType getType()
            { return node != null ? node.getTarget(): null; }
    }
}
