/*
 * Builds the list of elements that a for-each section iterates over, in two phases. resolve
 * compiles each configured expression once through the FlexQueryStep helper and keeps the compiled
 * queries in fields. getOutputNode then calls collectElements, sortElements and groupElements in
 * that order, and each of them reads those fields. Collection takes elements from one of three
 * sources chosen by scope: location rules, a first/next chain, or an enumeration. It can then drop
 * duplicates by unique key before the filter is applied. Collected nodes hold a reference, so the
 * normal paths release any node they discard, and the caller must release what is returned.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.element.ForEachNode;
import com.syrenix.location.LocationRule;
import com.syrenix.location.LocationRuleException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Iteration section that collects the elements to iterate over and
 * filters, sorts and groups them as specified.
 */
public final class ElementCollector extends ForEachNode
        implements AttributeProvider {

    /**
     * Generator context; supplies the template with its query engine and the DSM wrapper used when
     * raw enumeration items are wrapped into nodes.
     */
    private AbstractGenerator context;
    /**
     * Helper section that compiles this section's expressions against the template; getSection
     * exposes it to callers.
     */
    private FlexQueryStep elementHandler;

    /**
     * Constructs an instance of <code>ElementCollector</code>.
     * @param context context of generator from which an instance of this class
     * is constructed.
     */
    public ElementCollector(AbstractGenerator context) {
        this.context = context;
        // The helper is built here, so it exists before resolve calls prepare and the compile
        // methods on it.
        elementHandler = new FlexQueryStep(context, this);
    }

    /**
     * Error-context labels. The same label is passed when an expression is compiled and when its
     * evaluation fails, so both kinds of message name the same expression.
     */
    private static final String firstElementLabel = "at Expression for First Element";
    private static final String nextElementLabel = "at Expression for Next Element";
    private static final String enumerationLabel = "at Expression for Element Enumeration";
    private static final String uniqueKeyLabel = "at Expression for Unique Key";
    private static final String preferenceLabel = "at Preference Condition";
    private static final String sortLabel = "at Expression for Sorting Condition";
    private static final String groupLabel = "at Expression for Grouping Key";

    /**
     * Each query stays null when its expression is blank, and the collection code tests for null
     * to decide whether a step runs.
     */
    private FlexQuery uniqueKeyQuery = null;
    private FlexQuery preferenceQuery = null;
    private FlexQuery filterQuery = null;

    /**
     * 0 skips sorting, 1 reverses the collected order, and any other value sorts by the key held
     * in sorter.
     */
    private int sortMode;
    private SortableComparator sorter;
    private FlexQuery sortQuery = null;
    private FlexQuery groupQuery = null;

    /**
     * Location rules copied from this node's children and evaluated once in resolve, then reused
     * by every collection in scopes 5 and 6.
     */
    private Object locationRules[];
    private FlexQuery firstQuery = null;
    private FlexQuery nextQuery = null;
    private FlexQuery enumerationQuery = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public ElementQueryBase getSection() {
        return elementHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolve() throws SyreNixException {
        // Visible sections, and sections whose target type matches nothing, compile nothing, so
        // every query field keeps its null default.
        if (isVisible() || !hasMatchingEt()) {
            return;
        }
        if (isStockSection()) {
            elementHandler.conditional = true;
        }
        // The base resolution runs first and the helper's prepare runs second, before any
        // expression of this section is compiled.
        super.resolve();
        elementHandler.prepare();
        // Only scopes 5 to 8 compile a source here, and collectElements uses the same scope values
        // to pick its matching branch.
        switch (getScope()) {
            case 5:
            case 6:
                // Rule evaluation failures are rethrown as GeneratorException tied to this
                // section, so the error points at the template element.
                locationRules = getElements().toArray();
                try {
                    LocationRule.evaluateAll(locationRules, context.template.getQueryEngine());
                } catch (LocationRuleException ex) {
                    throw new GeneratorException(ex, this);
                }
                break;

            case 7:
                firstQuery = elementHandler.compileClassQuery(this.getFirstElementExpr(), firstElementLabel);
                // nextQuery stays null when no next-element expression is given, so the chain then
                // has only the element from the first query.
                if (StringUtils.isNotBlank(getNextElementExpr())) {
                    nextQuery = elementHandler.compileClassQuery(getNextElementExpr(), nextElementLabel);
                }
                break;

            case 8:
                // Compiled with the enumeration result type so that the cast to Enumeration in
                // collectElements matches the value the query produces.
                enumerationQuery = elementHandler.compileTyped(getElementEnumExpr(),
                        QueryConstants.ENUMERATION_CLASS, enumerationLabel);
                break;
        }

        // The preference condition only matters when a unique key is set, since collectElements
        // tests it only while replacing duplicates.
        if (StringUtils.isNotBlank(getFilterByKey())) {
            uniqueKeyQuery = elementHandler.compileQuery(getFilterByKey(), uniqueKeyLabel);
        }
        if (StringUtils.isNotBlank(getFilterByKeyCond())) {
            preferenceQuery = elementHandler.compileElseQuery(getFilterByKeyCond(), preferenceLabel);
        }
        if (StringUtils.isNotBlank(getFilter())) {
            filterQuery = elementHandler.compileElseQuery(getFilter(), "at Filter Expression");
        }

        sortMode = getSorting();
        if (sortMode != 0) {
            if (sortMode != 1) { // sorting by key
                sorter = getSortingKey();
                if (sorter != null) {
                    // The sorting key is resolved against the template and the target element
                    // type, so that sortElements can evaluate it for each element.
                    sorter.resolve(context.template, getTarget(), this, true);
                }
            }
            // The sorting condition is compiled only when sorting is enabled, because sortElements
            // is never called when sortMode is 0.
            if (StringUtils.isNotBlank(getSortingCond())) {
                sortQuery = elementHandler.compileElseQuery(getSortingCond(), sortLabel);
            }
        }
        if (StringUtils.isNotBlank(getGroupingKeyExpr())) {
            groupQuery = elementHandler.compileQuery(getGroupingKeyExpr(), groupLabel);
        }
    }

    /**
     * Collects all the elements that matches this section. The reference count of
     * elements already existing before collection is increased when they are
     * added to the returned list. Thus, user must decrease the reference
     * count once the element nodes are no longer used. This can be done by calling
     * {@link ElementNode#release()}.
     * @param queryCtx the context object used for evaluation of expressions.
     * @return a list containing collected elements.
     * @throws GeneratorException if an exception occurs while collecting elements.
     */
    private ObjectList collectElements(QueryContext queryCtx)
            throws GeneratorException {
        ElementNode element = null;

        boolean hasNext = true;
        ElementType et = getTarget();
        // With a unique key, the filter is held back during collection and applied after
        // duplicates are removed, so the key comparison sees every candidate and not only those
        // that pass the filter.
        FlexQuery filter = (uniqueKeyQuery != null) ? null : filterQuery;
        ObjectList elements = null;

        switch (this.getScope()) {
            case 5:
            case 6:
                try {
                    elements = queryCtx.selectRules(locationRules, et, filter);
                } catch (SyreNixException ex) {
                    throw FunctionRegistry.wrapException(ex, this, "When collecting elements by Location Rules");
                }
                break;

            case 7:
                elements = new ObjectList();
                try {
                    // The first element is evaluated in the caller's context; a null result leaves
                    // the list empty.
                    element = queryCtx.evaluateElement(firstQuery, et);
                } catch (SyreNixException ex) {
                    throw FunctionRegistry.wrapException(ex, this, firstElementLabel);
                }

                if (element != null) {
                    // Pooled map of elements already visited. Hitting one again ends the walk, so
                    // a next expression that leads back into the chain cannot loop forever.
                    SortableMap items = GenerationSession.obtainBuffer();
                    // A scope is pushed so that switching the current element during the walk does
                    // not change the caller's context; the finally block pops it.
                    queryCtx.beginScopeWithState();
                    // Stays false if any step throws, so the finally block can give back
                    // references already taken and empty the list.
                    boolean walked = false;
                    try {
                    do {
                        if (items.containsKey(element)) {
                            break; // infinite loop detected
                        }
                        // Makes the element current for the filter and the next expression. The
                        // returned flag is passed back into the next switchElement call.
                        hasNext = queryCtx.switchElement(element, hasNext);
                        try {
                            if (queryCtx.test(filter)) {
                                // The node came from the query result and is now also held by the
                                // list, so it takes an extra reference that the caller releases
                                // later.
                                element.refCount++; // increase reference count
                                elements.add(element);
                            }
                        } catch (FlexQueryException ex) {
                            throw FunctionRegistry.wrapException(ex, this, "at Filter Expression");
                        }
                        // Recorded as visited whether or not it passed the filter, so rejected
                        // elements still count for cycle detection.
                        items.put(element, null);

                        try {
                            // The next element is evaluated while the current one is the context,
                            // so the chain moves one step per iteration until it gets null.
                            element = queryCtx.evaluateElement(nextQuery, et);
                        } catch (SyreNixException ex) {
                            throw FunctionRegistry.wrapException(ex, this, nextElementLabel);
                        }
                    } while (element != null);
                    walked = true;
                    } finally {
                    queryCtx.endScope();
                    GenerationSession.releaseBuffer(items);
                    if (!walked) {
                        for (int i = 0; i < elements.size(); i++)
                            ((ElementNode) elements.get(i)).release();
                        elements.clear();
                    }
                    }
                }
                break;

            case 8:
                elements = new ObjectList();
                Enumeration enumeration;
                try { // to obtain the enumeration
                    // The enumeration may mix ElementNode and raw DSMElement items; other item
                    // types are skipped silently.
                    enumeration = (Enumeration) queryCtx.evaluate(enumerationQuery);
                } catch (FlexQueryException ex) {
                    throw FunctionRegistry.wrapException(ex, this, enumerationLabel);
                }

                if (enumeration != null) { // some enumeration is obtained
                    Object next;
                    // Parent captured before any switch, so nodes wrapped from raw DSM elements
                    // hang under the caller's current node.
                    ElementNode parent = queryCtx.currentContextNode();
                    // Two loops, so the scope push and switch for each element are only paid when
                    // a filter must be evaluated.
                    if (filter != null) {
                        try {
                            queryCtx.beginScopeWithState(); // push scope for proper evaluation of each element
                            while (enumeration.hasMoreElements()) {
                                next = enumeration.nextElement();
                                if (next instanceof ElementNode) {
                                    element = (ElementNode) next;
                                    if (element.matches(et)) {
                                        hasNext = queryCtx.switchElement(element, hasNext);
                                        if (queryCtx.test(filter)) {
                                            element.refCount++; // increase reference count
                                            elements.add(element);
                                        }
                                    }
                                } else if (next instanceof DSMElement) {
                                    // A node created here is not incremented; if it is rejected it
                                    // is released, otherwise the list takes over the reference.
                                    element = ElementNode.createChild(context.dsmWrapper,
                                            (DSMElement) next, parent);
                                    if (element.matches(et)) {
                                        hasNext = queryCtx.switchElement(element, hasNext);
                                        if (queryCtx.test(filter)) {
                                            elements.add(element);
                                            // Skips the release below, which is only for wrapped
                                            // nodes that failed the type match or the filter.
                                            continue;
                                        }
                                    }
                                    element.release();
                                }
                            }
                        } catch (FlexQueryException ex) {
                            throw FunctionRegistry.wrapException(ex, this, "at Filter Expression");
                        } catch (Throwable thr) {
                            throw new GeneratorException(thr, this,
                                    "When obtaining Custom Scope Elements.");
                        } finally {
                            queryCtx.endScope();
                        }
                    } else {
                        try {
                            while (enumeration.hasMoreElements()) {
                                next = enumeration.nextElement();
                                if (next instanceof ElementNode) {
                                    element = (ElementNode) next;
                                    if (element.matches(et)) {
                                        element.refCount++; // increase reference count
                                        elements.add(element);
                                    }
                                } else if (next instanceof DSMElement) {
                                    // Same wrapping as the filtered loop: kept when the type
                                    // matches, released otherwise.
                                    element = ElementNode.createChild(context.dsmWrapper,
                                            (DSMElement) next, parent);
                                    if (element.matches(et)) {
                                        elements.add(element);
                                    } else {
                                        element.release();
                                    }
                                }
                            }
                        } catch (Throwable thr) { // unable to iterate over enumeration
                            throw new GeneratorException(thr, this,
                                    "When obtaining Custom Scope Elements.");
                        }
                    }
                }
                break;
        }

        // Deduplication by unique key. It runs on the list that collection built without a filter,
        // and it applies filterQuery itself.
        if (uniqueKeyQuery != null) {
            int size = elements.size();
            if (size > 0) {
                Object list[] = elements.getElements();
                queryCtx.beginScopeWithState();
                boolean hasItem = true;
                SortableMap uniques = null;
                try {
                    // A single element cannot have duplicates, so only the held-back filter is
                    // tested; on failure the list is emptied and the node released.
                    if (size == 1) {
                        if (filterQuery != null) {
                            element = (ElementNode) list[0];
                            hasItem = queryCtx.switchElement(element, hasItem);
                            if (!queryCtx.test(filterQuery)) {
                                elements.clear();
                                element.release();
                            }
                        }
                    } else { // size > 1
                        uniques = GenerationSession.obtainBuffer();
                        int i;
                        ObjectList tmpList = new ObjectList();
                        Object key;
                        // Without a preference condition the first element for each key wins, and
                        // later duplicates are released at once.
                        if (preferenceQuery == null) {
                            for (i = 0; i < size; i++) {
                                element = (ElementNode) list[i];
                                hasItem = queryCtx.switchElement(element, hasItem);
                                key = queryCtx.evaluate(uniqueKeyQuery);
                                if (uniques.containsKey(key)) {
                                    element.release();
                                } else {
                                    uniques.put(key, null);
                                    tmpList.add(element);
                                }
                            }
                        } else { // preferenceQuery != null
                            // With a preference condition, a later duplicate whose condition holds
                            // replaces the kept one in place. Example: keys A, B, A with the
                            // condition true for the third give [e2, e1] and release e0; without a
                            // preference the result is [e0, e1] and e2 is released.
                            for (i = 0; i < size; i++) {
                                element = (ElementNode) list[i];
                                hasItem = queryCtx.switchElement(element, hasItem);
                                key = queryCtx.evaluate(uniqueKeyQuery);
                                if (uniques.containsKey(key)) {
                                    if (queryCtx.test(preferenceQuery)) { // replace item
                                        ((ElementNode) tmpList.set((Integer) uniques.get(key), element)).release();
                                    } else {
                                        element.release();
                                    }
                                } else { // unique item
                                    // The map stores the position of the kept element in tmpList,
                                    // so a preferred duplicate can overwrite that slot with set.
                                    uniques.put(key, ArrayUtil.boxInt(tmpList.size()));
                                    tmpList.add(element);
                                }
                            }
                        }
                        // The buffer is released here and the variable cleared, so the finally
                        // block does not release the same buffer a second time.
                        GenerationSession.releaseBuffer(uniques); // release the buffer
                        uniques = null;
                        elements.clear(); // remove elements from set

                        // apply filter
                        if (filterQuery != null) {
                            // The held-back filter now runs on the unique elements only; those
                            // that fail are released, because clearing elements gave no reference
                            // back.
                            int tmpListSize = tmpList.size();
                            list = tmpList.getElements();
                            for (i = 0; i < tmpListSize; i++) {
                                element = (ElementNode) list[i];
                                hasItem = queryCtx.switchElement(element, hasItem);
                                if (queryCtx.test(filterQuery)) {
                                    elements.add(element); // filter matched, add
                                } else {
                                    element.release(); // decrease reference
                                }
                            }
                        } else {
                            // With no filter the deduplicated list becomes the result directly,
                            // with no further copy.
                            elements = tmpList; // use the buffer as result
                        }
                    }
                } catch (FlexQueryException ex) {
                    // The failing query is matched by identity to pick its label. A failure from
                    // any other query leaves msg null.
                    String msg = null;
                    if (ex.query == uniqueKeyQuery) {
                        msg = uniqueKeyLabel;
                    } else if (ex.query == preferenceQuery) {
                        msg = preferenceLabel;
                    } else if (ex.query == filterQuery) {
                        msg = "at Filter Expression";
                    }
                    throw FunctionRegistry.wrapException(ex, this, msg);
                } finally {
                    // The pushed scope is always popped, and the buffer is returned here only if
                    // an exception came before its early release.
                    queryCtx.endScope();
                    if (uniques != null) {
                        GenerationSession.releaseBuffer(uniques);
                    }
                }
            }
        }
        return elements;
    }

    /**
     * Sorts <code>elements</code> according to the sorting mode specified during
     * compilation of this section: either reverses them or sorts them by the
     * sorting key.
     * @param queryCtx the render context of this element.
     * @param elements a collection of elements to be sorted.
     * @throws GeneratorException if an exception occurs while sorting elements.
     */
    private void sortElements(QueryContext queryCtx, ObjectList elements) throws GeneratorException {
        // Zero or one element needs no ordering, so neither the sorting condition nor the key is
        // evaluated.
        int size = elements.size();
        if (size <= 1) {
            return;
        }
        // The sorting condition is evaluated once in the caller's context, not for each element;
        // when it is false the collected order is kept.
        if (sortQuery != null) {
            try {
                if (!queryCtx.test(sortQuery)) {
                    return;
                }
            } catch (SyreNixException ex) {
                throw FunctionRegistry.wrapException(ex, this, sortLabel);
            }
        }
        if (sortMode == 1) {
            elements.reverse();
        } else if (sorter != null) {
            // Pooled map from each element to its evaluated key, passed to sortList and returned
            // to the pool in the finally block.
            SortableMap keys = GenerationSession.obtainBuffer();
            queryCtx.beginScopeWithState();
            boolean hasItem = true;
            Object list[] = elements.getElements();
            ElementNode item;
            Object key;
            try {
            try {
                for (int i = 0; i < size; i++) {
                    item = (ElementNode) list[i];
                    hasItem = queryCtx.switchElement(item, hasItem);
                    key = sorter.evaluate(queryCtx, this);
                    // Elements whose key evaluates to null get no entry in the map.
                    if (key != null) {
                        keys.put(item, key);
                    }
                }
            } catch (SyreNixException excp) {
                throw FunctionRegistry.wrapException(excp, this,
                        "During sorting of elements");
            }
            sorter.sortList(elements, keys);
            } finally {
                queryCtx.endScope();
                GenerationSession.releaseBuffer(keys);
            }
        }
    }

    /**
     * Groups elements stored in given <code>list</code>. Grouping is evaluated on
     * the base of grouping key expression which is specified during compilation.
     * Consecutive elements with equal keys form one group, and the returned list
     * contains one entry per group. Calling this method does not affect the order
     * of elements.
     * @param queryCtx the render context of this element.
     * @param elementNodes a buffer containing elements to be grouped.
     * @return a list containing groups.
     * @throws GeneratorException if an exception occurs while grouping elements.
     */
    private ObjectList groupElements(QueryContext queryCtx, ObjectList elementNodes)
            throws GeneratorException {
        // Called only on a non-empty list, so the group added after the loop always holds at least
        // one element.
        ObjectList groups = new ObjectList();

        queryCtx.beginScopeWithState();
        ElementNode scopeItem;
        boolean hasItem = true;
        try {
            Vector curGroup = new Vector();
            Object prevKey = null, key;
            int i;
            int size = elementNodes.size();
            Object list[] = elementNodes.getElements();
            for (i = 0; i < size; i++) {
                scopeItem = (ElementNode) list[i];
                hasItem = queryCtx.switchElement(scopeItem, hasItem);
                key = queryCtx.evaluate(groupQuery);
                // A group closes when the key differs from the previous one, using identity first,
                // then null, then equals. Example: keys a, a, b, a give [e0, e1], [e2], [e3],
                // while two null keys in a row stay together.
                if (key != prevKey && i > 0 && (key == null || !key.equals(prevKey))) {
                    // key changed: close the current group
                    groups.add(PooledVectorHolder.obtain(curGroup));
                    curGroup = new Vector();
                }
                curGroup.add(scopeItem);
                prevKey = key;
            }
            // The last open group is never closed inside the loop, so it is added here.
            groups.add(PooledVectorHolder.obtain(curGroup));
        } catch (FlexQueryException ex) {
            throw FunctionRegistry.wrapException(ex, this, groupLabel);
        }
        queryCtx.endScope();
        return groups;
    }

    /**{@inheritDoc}*/
    @Override
    public ItemIterator getAttribute(QueryContext queryCtx) {
        // Wraps the current item iterator and tells the wrapper whether the items are groups or
        // single elements.
        return GroupedField.create(queryCtx.getItemIterator(), groupQuery != null);
    }

    /** {@inheritDoc} */
    @Override
    public ObjectList getOutputNode(QueryContext queryCtx) throws GeneratorException {
        // Order matters. Collection and deduplication come first, then sorting, then grouping, so
        // groups are built from consecutive elements in sorted order.
        ObjectList values = collectElements(queryCtx);
        if (!values.isEmpty()) {
            if (sortMode != 0) {
                sortElements(queryCtx, values);
            }
            if (groupQuery != null) { // perform grouping only if specified
                values = groupElements(queryCtx, values);
                // Keeps only the first group. Entries are released from the last down to index 1;
                // for example, with 3 groups buffer[2] and buffer[1] are released and setSize(1)
                // drops them.
                if (firstItemOnly) { // discard remaining groups
                    if (values.size() > 1) {
                        Object buffer[] = values.getElements();
                        int count = values.size();
                        while (--count > 0) {
                            ((PooledVectorHolder) buffer[count]).release();
                        }
                        values.setSize(1);
                    }
                }
            } else { // values only contains list of ElementNodes
                // Same trimming for plain element lists; each discarded node is released, so only
                // the first element keeps its reference.
                if (firstItemOnly) {
                    if (values.size() > 1) {
                        Object buffer[] = values.getElements();
                        int count = values.size();
                        while (--count > 0) {
                            ((ElementNode) buffer[count]).release();
                        }
                        values.setSize(1);
                    }
                }
            }
        }
        return values;
    }
}
