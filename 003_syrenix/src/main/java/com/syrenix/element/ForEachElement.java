/*
 * Models a repeating section block over the elements of a target type. It holds the target, a
 * scope code, the inputs each scope uses (rule items, first/next expressions or an enumeration
 * expression), filter expressions and sorting settings. readProperty fills these fields from an
 * ElementReader keyed by property hash. writeAttributes writes them back through a ConfigWriter,
 * emitting only what the chosen scope and sorting codes use. copy builds an independent duplicate,
 * and createBody supplies a nested body section that reads its target from the owning element.
 */
package com.syrenix.element;

import com.syrenix.api.template.TemplateException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.UnionType;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ElementSorter;
import com.syrenix.rules.Item;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ForEachElement extends SectionBlock {
    /**
     * Holds either a single type or a union type; writeAttributes picks the attribute name from
     * isUnion().
     */
    private DocElementType target = null;
    /**
     * Defaults to 5, which writeAttributes handles like 6 by writing the rule items.
     */
    private int scope = 5;
    private Vector items = new Vector();
    private String firstElementExpr = StringUtils.EMPTY;
    private String nextElementExpr = StringUtils.EMPTY;
    private String elementEnumExpr = StringUtils.EMPTY;
    private String filterByKey = StringUtils.EMPTY;
    private String filterByKeyCond = StringUtils.EMPTY;
    private String filter = StringUtils.EMPTY;
    /**
     * Zero makes writeAttributes skip every sorting attribute, including the key and the
     * condition.
     */
    private int sorting = 0;
    private ElementSorter sortingKey = null;
    private String sortingCond = StringUtils.EMPTY;

    public ForEachElement() {
        super();
    }

    /**
     * Strings and the target are shared, since strings are immutable. The rule list is rebuilt in
     * a fresh Vector, so adding or removing rules on the copy leaves the source's list untouched.
     */
    private ForEachElement(ForEachElement source) {
        super(source);
        this.target = source.target;
        this.scope = source.scope;

        this.filterByKey = source.filterByKey;
        this.filterByKeyCond = source.filterByKeyCond;
        this.filter = source.filter;

        this.firstElementExpr = source.firstElementExpr;
        this.nextElementExpr = source.nextElementExpr;
        this.elementEnumExpr = source.elementEnumExpr;

        Enumeration rules = source.items.elements();
        while (rules.hasMoreElements()) {
            Item rule = (Item) rules.nextElement();
            // Each rule is cloned rather than shared, so edits made through the copy's items do
            // not reach the source's Item objects through this list.
            this.items.add(rule.clone());
        }

        this.sorting = source.sorting;
        // A null key stays null; only a present key is cloned.
        if (source.sortingKey != null)
            this.sortingKey = (ElementSorter) source.sortingKey.clone();

        this.sortingCond = source.sortingCond;
    }

    /**
     * The body is a ForEachElementState bound to this element, so the body's target follows later
     * setTarget calls.
     */
    protected FieldElement createBody() {
        return new ForEachElementState(this);
    }

    public void setTarget(DocElementType target) {
        this.target = target;
    }

    public DocElementType getTargetType() {
        return target;
    }

    /**
     * The result is exactly body.accepts(et); the element's own target is not consulted.
     */
    public boolean isTargetValid(DocElementType et) {
        if (!body.accepts(et)) return false;
        return true;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Returns the live Vector, not a copy, so callers that modify it change this element's rules
     * directly.
     */
    public Vector getItems() {
        return items;
    }

    /**
     * Stores the given Vector by reference, replacing the list that the copy constructor would
     * later clone from.
     */
    public void setItems(Vector items) {
        this.items = items;
    }

    public String getFirstElementExpr() {
        return firstElementExpr;
    }

    public void setFirstElementExpr(String firstElementExpr) {
        this.firstElementExpr = firstElementExpr;
    }

    public String getNextElementExpr() {
        return nextElementExpr;
    }

    public void setNextElementExpr(String nextElementExpr) {
        this.nextElementExpr = nextElementExpr;
    }

    public String getElementEnumExpr() {
        return elementEnumExpr;
    }

    public void setElementEnumExpr(String enumExpr) {
        this.elementEnumExpr = enumExpr;
    }

    public String getFilterByKey() {
        return filterByKey;
    }

    public void setFilterByKey(String expr) {
        this.filterByKey = expr;
    }

    public String getFilterByKeyCond() {
        return filterByKeyCond;
    }

    public void setFilterByKeyCond(String expr) {
        this.filterByKeyCond = expr;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Delegates to the section with this element's target, which may be null if no target has been
     * set.
     */
    public boolean matches(Section sect) {
        return sect.canAccept(target);
    }

    public int getSorting() {
        return sorting;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    public ElementSorter getSortingKey() {
        return sortingKey;
    }

    public void setSortingKey(ElementSorter sortingKey) {
        this.sortingKey = sortingKey;
    }

    public String getSortingCond() {
        return sortingCond;
    }

    public void setSortingCond(String cond) {
        // Null becomes the empty string and other values are trimmed, so "  x " is stored as "x".
        this.sortingCond = cond != null ? cond.trim() : StringUtils.EMPTY;
    }

    // ---------------------------------------------------------
    // Element API
    // ---------------------------------------------------------

    public int getKindId() {
        return 9;
    }

    /**
     * If super.describe() gives "Loop" and the target's display name is "Order", the result is
     * "Loop by 'Order'"; with no target it is "Loop by ???".
     */
    protected String describe() {
        String item;
        if (target != null)
            item = StringUtils.format("%1% by '%2%'", super.describe(), target.resolveDisplayName(true));
        else
            item = StringUtils.format("%1% by ???", super.describe());

        return item;
    }

    public int getDefaultType() {
        return 2;
    }

    public Element copy() {
        ForEachElement cloned = new ForEachElement(this);
        return cloned;
    }

    /**
     * Needs both the inherited getTarget() and this element's own target field to be non-null.
     */
    public boolean hasTarget() {
        return getTarget() != null && target != null;
    }

    /**
     * Returns true when the hash names one of this element's properties; any other hash falls
     * through to the superclass, whose result is returned.
     */
    public boolean readProperty(int hash, ElementReader reader) throws TemplateException, IOException {
        switch (hash) {
            case PropertyHashes.TARGET_ET:
                target = reader.readSingleType();
                return true;

            case PropertyHashes.TARGET_ETS:
                target = reader.readTypeList();
                return true;

            case PropertyHashes.SCOPE:
                scope = reader.readEnum(Constants.SCOPE_NAMES);
                return true;

            case PropertyHashes.RULES:
                // The items are parsed against the target known at this moment, so a target
                // property read later does not affect rules already read.
                items = reader.readItems(getTarget());
                return true;

            case PropertyHashes.FIRST_ELEMENT_EXPR:
                firstElementExpr = reader.readLiteral();
                return true;

            case PropertyHashes.NEXT_ELEMENT_EXPR:
                nextElementExpr = reader.readLiteral();
                return true;

            case PropertyHashes.ELEMENT_ENUM_EXPR:
                elementEnumExpr = reader.readLiteral();
                return true;

            case PropertyHashes.FILTER_BY_KEY:
                filterByKey = reader.readLiteral();
                return true;

            case PropertyHashes.FILTER_BY_KEY_COND:
                filterByKeyCond = reader.readLiteral();
                return true;

            case PropertyHashes.FILTER:
                filter = reader.readLiteral();
                return true;

            case PropertyHashes.SORTING:
                sorting = reader.readEnum(Constants.SORT_CODES);
                return true;

            // Both hashes are read the same way, so either spelling in the input fills sortingKey.
            case PropertyHashes.SORTING_KEY_ALT:
            case PropertyHashes.SORTING_KEY:
                // The sort order is read against the current target field, which must already have
                // been read to be taken into account.
                sortingKey = reader.readSortOrder(target);
                return true;

            case PropertyHashes.SORTING_COND:
                sortingCond = reader.readLiteral();
                return true;

            default:
                return super.readProperty(hash, reader);
        }
    }

    public void writeAttributes(ConfigWriter out) {
        if (target != null) {
            // A union is written as a list of global names under TARGET_ETS and a single type
            // under TARGET_ET, matching the two hashes readProperty accepts.
            if (target.isUnion())
                out.writeExprListAttr(((UnionType) target).globalNamesEnumeration(), "TARGET_ETS");
            else
                out.writeStringAttr(target.getGlobalName(), "TARGET_ET");
        }

        // The scope is always written, even at its default value.
        out.writeIndexedAttr(scope, Constants.SCOPE_NAMES, "SCOPE");
        // Only the inputs for the current scope are written: first/next expressions for 7, the
        // enumeration expression for 8 and the rules for 5 or 6. Any other scope writes none of
        // them.
        switch (scope) {
            case 7:
                if (StringUtils.isNotBlank(firstElementExpr))
                    out.writeRefAttr(firstElementExpr, "FIRST_ELEMENT_EXPR");

                if (StringUtils.isNotBlank(nextElementExpr))
                    out.writeRefAttr(nextElementExpr, "NEXT_ELEMENT_EXPR");
                break;

            case 8:
                if (StringUtils.isNotBlank(elementEnumExpr))
                    out.writeRefAttr(elementEnumExpr, "ELEMENT_ENUM_EXPR");
                break;

            case 5:
            case 6:
                out.writeRules(items.elements());
                break;
        }

        if (StringUtils.isNotBlank(filterByKey))
            out.writeRefAttr(filterByKey, "FILTER_BY_KEY");

        if (StringUtils.isNotBlank(filterByKeyCond))
            out.writeRefAttr(filterByKeyCond, "FILTER_BY_KEY_COND");

        if (StringUtils.isNotBlank(filter))
            out.writeRefAttr(filter, "FILTER");

        // For example, with sorting 1 the code is written, and the condition if one is set, but no
        // key, because only codes 2 through 7 carry a key.
        if (sorting != 0) {
            out.writeIndexedAttr(sorting, Constants.SORT_CODES, "SORTING");
            switch (sorting) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    if (sortingKey != null)
                        out.writeCases(target, sortingKey, "SORTING_KEY");
                    break;
            }

            // The condition is written only inside this block, so a condition set while sorting is
            // 0 is not saved.
            if (StringUtils.isNotBlank(sortingCond))
                out.writeRefAttr(sortingCond, "SORTING_COND");
        }

        // The superclass attributes come after this element's own.
        super.writeAttributes(out);
    }

    /**
     * The body section of a ForEachElement. It keeps a reference to its owner instead of its own
     * target, so the target it reports always reflects the owner's current value.
     */
    private static final class ForEachElementState extends BodySection {
        ForEachElement owner;

        public ForEachElementState(ForEachElement owner) {
            super(owner);
            this.owner = owner;
        }

        private ForEachElementState(ForEachElement owner, ForEachElementState src) {
            super(owner, src);
            this.owner = owner;
        }

        /**
         * The cast requires that the object passed in is a ForEachElement; the new state is bound
         * to that new owner instead of the original.
         */
        public CompositeBlock copyWith(Copyable cloned) {
            return new ForEachElementState((ForEachElement) cloned, this);
        }

        public DocElementType getTarget() {
            // Without an owner the body reports no target.
            return owner != null ? owner.getTargetType() : null;
        }
    }
}
