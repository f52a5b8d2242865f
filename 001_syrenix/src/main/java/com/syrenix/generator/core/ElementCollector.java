/*
 * Selects, filters, de-duplicates and orders the elements an iterator visits during generation.
 * initialize() must run first. Depending on the scope number it compiles either location rules, a
 * first/next expression pair or an enumeration expression. It also compiles the optional
 * unique-key, preference and filter expressions and loads a sort key. createStyle() then calls
 * collectElements() to gather nodes for the current context and sortElements() to order them, and
 * can cut the list to its first item. Nodes carry a reference count (refCount, unref, release),
 * and the code lowers it wherever it drops a node from a list.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.ElementType;
import com.syrenix.locator.LocationRule;
import com.syrenix.locator.LocationRuleException;
import com.syrenix.template.ElementIterator;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

public final class ElementCollector extends ElementIterator implements LayoutProvider
{
    public ElementCollector(KitGenerator owner)
    {
        generator = owner;
        // The step helper is built with both the generator and this collector, and every
        // expression below is compiled through it.
        helper = new StepNode(owner, this);
    }


/* Initialization
/*****************/

    public QueryElement getRenderer()
        { return helper; }

    public void initialize()
        throws SyreNixException
    {
    // Initialization is skipped when isEnabledFlag() is true or the element is not resolved, which
    // leaves every query field null.
    if (isEnabledFlag() || !isResolved())
        return;


        // Initialize components
        if (isListed())
            helper.hasFormulas = true;

        // The superclass and the helper are initialized before any of the compile calls that go
        // through the helper.
        super.initialize();
        helper.initialize();

        // Compile Element's Collection Expressions
        switch (getScope())
        {
        // Scopes 5 and 6 take the element children as location rules and evaluate them all against
        // the generator's compiled queries. A LocationRuleException is rethrown as a
        // GeneratorException tied to this element.
        case 5:
        case 6:
            locationRules = getElements().toArray();

            try
                { LocationRule.evaluateAll(locationRules, generator.queryCompiler.getQueries()); }
            catch (LocationRuleException ex)
              { throw new GeneratorException(ex, this); }

            break;

        // Scope 7 walks a chain of elements. The first-element expression is always compiled, but
        // the next-element expression is compiled only when it is non-blank; otherwise
        // nextElementQuery stays null.
        case 7:
            // Compile Calculation Expressions
            firstElementQuery = helper.compileClassExpression(
                getFirstElementExpr(), "Invalid Expression for First Element");

            if (StringUtils.isNotBlank( getNextElementExpr() ))
                nextElementQuery = helper.compileClassExpression(
                    getNextElementExpr (), "Invalid Expression for Next Element");

            break;

        // Scope 8 compiles one expression, whose result collectElements() casts to an Enumeration.
        case 8:
            enumerationQuery = helper.compileQuery(
                getElementEnumExpr(), QueryOptions.RESULT_TYPE, "Invalid Expression for Element Enumeration");

            break;
        }

        // Compile Key/Filter Expressions
        if (StringUtils.isNotBlank( getFilterByKey() ))
            uniqueKeyQuery = helper.compileExpression(getFilterByKey(), "Invalid Expression for Unique Key");

        // The preference condition is read only while resolving duplicate unique keys in
        // collectElements(), so it has effect only together with the unique-key expression.
        if (StringUtils.isNotBlank( getFilterByKeyCond() ))
            preferenceQuery = helper.compileByteExpression(
                getFilterByKeyCond(), "Invalid Preference Condition");

        if (StringUtils.isNotBlank( getFilter() ))
            filterQuery = helper.compileByteExpression(getFilter(), "Invalid Filter Expression");

        // Compile Sorting Key
        switch (getSorting())
        {
        // Sorting modes 0 and 1 keep or reverse the collected order and need no sort key. Every
        // other mode loads the sort key, which registers its expressions with the query compiler
        // for the target type. If that key is null, sortElements() leaves the order as it is.
        case 0:
        case 1:
            break;

        default:
            sorter = getSortingKey();

            if (sorter != null)
                sorter.collectInto(generator.queryCompiler, getTarget(), this);
        }
    }


/* Element Collection
/*********************/

    private SortableVector collectElements(GeneratorContextImpl ictx)
        throws GeneratorException
    {
    // firstSel is passed into each updateCurrentNode call and replaced by the value it returns.
    boolean firstSel = true;
    GOMElementImpl curNode;
    ElementType target = getTarget();
    // When a unique-key expression exists, the filter is held back here and applied after
    // de-duplication. Keys are therefore resolved over the unfiltered selection.
    FlexQuery filter = (uniqueKeyQuery != null) ? null: filterQuery;
    SortableVector selElems = null;


        switch (getScope())
        {
        // Scopes 5 and 6 hand selection, type matching and filtering to the context, using the
        // compiled location rules.
        case 5:
        case 6:
            try
            { selElems = ictx.filterNodes(locationRules, target, filter); }
            catch (SyreNixException ex)
              { throw ImageUtils.wrapGeneratorException(ex, this,
                "When collecting elements by Location Rules"); }

            break;


        case 7:
            selElems = new SortableVector();

            // Obtain first element selected
            try
              { curNode = ictx.selectNodeMatching(firstElementQuery, target); }
            catch (SyreNixException ex)
              { throw ImageUtils.wrapGeneratorException(ex, this,
                "At Expression for First Element"); }

            if (curNode != null)
                {
                // selMap records every visited node. Meeting a node a second time means the
                // next-element expression led back into the chain, so the walk stops there.
                SortableMap selMap = GenerationState.takeSpareMap();
                boolean walked = false;

                // The walk runs in its own scope, and the finally block always closes it.
                ictx.beginScope();

                try {
                // Iteratively retrieve other selected elements
                do {
                    // Protect against cyclic element chains
                    if (selMap.containsKey(curNode))
                        break;

                    firstSel = ictx.updateCurrentNode(curNode, firstSel);

                    // Filter element against filter expression
                    try
                    {
                        // A kept node's refCount is raised for its place in the result list.
                        if (ictx.evaluateCondition(filter))
                        {
                            curNode.refCount++;
                            selElems.add(curNode);
                        }
                    }
                    catch (FlexQueryException ex)
                      { throw ImageUtils.wrapGeneratorException(ex, this,
                        "at Filter Expression"); }

                    // A node is marked visited whether or not it passed the filter, so a cycle
                    // through rejected nodes also ends the walk.
                    selMap.put(curNode, null);

                    // Select next element, if exists
                    try
                      { curNode = ictx.selectNodeMatching(nextElementQuery, target); }
                    catch (SyreNixException ex)
                      { throw ImageUtils.wrapGeneratorException(ex, this,
                        "At Expression for Next Element"); }
                }
                while ( curNode != null);
                // walked becomes true only when the loop ends normally. If any expression threw,
                // the finally block unreferences every node gathered so far and empties the list
                // before the exception propagates.
                walked = true;
                }
                finally {
                ictx.endScope();
                GenerationState.releaseSpareMap(selMap);

                if (!walked)
                    {
                    Object[] selData = selElems.getElementData();
                    for (int pos = 0; pos < selElems.size(); pos++)
                        ((GOMElementImpl) selData[pos]).unref();
                    selElems.clear();
                    }
                }
            } // has first element

            break;


        // Scope 8 accepts two kinds of enumerated item. A DSMElement is wrapped in a new
        // GOMElementImpl, while an existing GOMElementImpl is reused with its refCount raised when
        // kept. Items of any other kind are ignored.
        case 8: {
            selElems = new SortableVector();

            Enumeration enuElems = null;

            try
              { enuElems = (Enumeration)ictx.evaluateObject(enumerationQuery); }
            catch (FlexQueryException ex)
              { throw ImageUtils.wrapGeneratorException(ex, this,
                "At Expression for Element Enumeration"); }

            // Enumerate for selected Elements
            if (enuElems != null)
                {
                DSMElement dsmElem;
                // context is captured before the loop, so every wrapped node gets this same
                // predecessor.
                GOMElementImpl context = ictx.getCurrentNode();

                // With a filter, each item of the target type becomes the current node inside a
                // temporary scope, and it is kept only if the condition holds.
                if (filter != null)
                    {
                    try
                        {
                        ictx.beginScope();

                        // Enumerate elements and filter dynamically
                        while (enuElems.hasMoreElements())
                            {
                            Object obj = enuElems.nextElement();

                            if (obj instanceof DSMElement)
                                {
                                dsmElem = (DSMElement) obj;
                                curNode = GOMElementImpl.createWithPredecessor(
                                    generator.dataSource, dsmElem, context);

                                if (curNode.matchesType(target))
                                    {
                                    firstSel = ictx.updateCurrentNode(curNode, firstSel);

                                    if (ictx.evaluateCondition(filter))
                                        {
                                        selElems.add(curNode);
                                        continue;
                                        }
                                }

                                // A wrapped node that fails the type or filter test is
                                // unreferenced. A rejected existing node is left alone, because
                                // its count was never raised.
                                curNode.unref();
                                }
                            else if (obj instanceof GOMElementImpl)
                                {
                                curNode = (GOMElementImpl)obj;

                                if (curNode.matchesType(target))
                                    {
                                    firstSel = ictx.updateCurrentNode(curNode, firstSel);

                                    if (ictx.evaluateCondition(filter))
                                        {
                                        curNode.refCount++;
                                        selElems.add(curNode);
                                    }
                                }
                            } // is DSMElement/GOMElement ...
                        } // collect elements
                        }
                    catch (FlexQueryException ex)
                      { throw ImageUtils.wrapGeneratorException(ex, this,
                        "at Filter Expression"); }
                    catch (Throwable ex)
                      { throw new GeneratorException(ex, this, "When obtaining Custom Scope Elements."); }
                    finally
                      { ictx.endScope(); }

                    // This break leaves the whole switch, so the unfiltered loop below runs only
                    // when filter is null.
                    break;
                }

                // Enumerate and collect elements
                try {
                // Without a filter only the type test decides, with the same wrapping and
                // reference rules. Any failure is rethrown as a GeneratorException.
                while (enuElems.hasMoreElements())
                    {
                    Object obj = enuElems.nextElement();

                    if (obj instanceof DSMElement)
                        {
                        dsmElem = (DSMElement) obj;
                        curNode = GOMElementImpl.createWithPredecessor(
                            generator.dataSource, dsmElem, context);

                        if (curNode.matchesType(target))
                            {
                            selElems.add(curNode);
                            continue;
                        }

                        curNode.unref();
                        }
                    else if (obj instanceof GOMElementImpl)
                        {
                        curNode = (GOMElementImpl)obj;

                        if (curNode.matchesType(target))
                            {
                            curNode.refCount++;
                            selElems.add(curNode);
                        }
                    }
                }
            }
            catch (Throwable ex)
              { throw new GeneratorException(ex, this, "When obtaining Custom Scope Elements."); }
            }
        } break;
        }

        // Apply key filter
        int elemCount = selElems.size();

        // Key filtering runs only when a unique-key expression exists and something was selected.
        // Example: nodes A, B, C with keys x, y, x give temp {x:A, y:B}. C then replaces A only if
        // the preference condition holds on C, so the winners are {C, B} or {A, B}.
        if (uniqueKeyQuery != null && elemCount > 0)
        {
        Object[] selData = selElems.getElementData();
        ictx.beginScope();

        boolean usesNodeCache = true;
        SortableMap uniqueKeys = GenerationState.takeSpareMap();

        // A single element needs no key evaluation; it wins by default and only filterQuery is
        // checked on it.
        if (elemCount == 1)
            // Simple case of a single element
            uniqueKeys.put(selData[0], ArrayUtil.PRESENT);
        else {
        SortableMap temp = GenerationState.takeSpareMap();

            // Evaluate unique key and find preference key
            try {
            for (int pos=0; pos < elemCount; pos++)
                {
                Object key;
                GOMElementImpl node = (GOMElementImpl) selData[pos];
                usesNodeCache = ictx.updateCurrentNode(node, usesNodeCache);

                key = ictx.evaluateObject(uniqueKeyQuery);

                // A null key is replaced by the shared PRESENT marker, so all elements without a
                // key compete as one group.
                if (key == null)
                    key = ArrayUtil.PRESENT;

                if (temp.containsKey(key))
                    {
                    // When multiple key-bound elements are found,
                    // Use preference condition to select one.
                    try {
                        // A later duplicate displaces the stored element only when the preference
                        // condition holds for it; otherwise the earlier element keeps the key.
                        if ( !ictx.matchesQuery(preferenceQuery) )
                          continue;
                    }
                    catch (FlexQueryException ex)
                      { throw ImageUtils.wrapGeneratorException(ex, this,
                        "at Preference Condition"); }
                }

                temp.put(key, node);
            }
            }
            catch (FlexQueryException ex)
              { throw ImageUtils.wrapGeneratorException(ex, this,
                "At Expression for Unique Key"); }

            // Flatten out temp. map into unique key mapped elements
            for (Object node : temp.values())
                uniqueKeys.put(node, ArrayUtil.PRESENT);

            GenerationState.releaseSpareMap(temp);
        }

        // Apply final filter condition and take filtered elements
        SortableVector filteredElems = new SortableVector( uniqueKeys.size() );

        try {
        // The second pass walks the original order, so winners keep their relative positions.
        // Winners that pass filterQuery move to the new list, and every other node, including a
        // winner that fails the filter, is unreferenced.
        for (int pos=0; pos < elemCount; pos++)
            {
            GOMElementImpl node = (GOMElementImpl) selData[pos];

            if (uniqueKeys.containsKey(node))
                {
                usesNodeCache = ictx.updateCurrentNode(node, usesNodeCache);

                if (ictx.evaluateCondition(filterQuery))
                    {
                    filteredElems.add(node);
                    continue;
                }
                }

            node.unref();
        }
        }
        catch (FlexQueryException ex)
          { throw ImageUtils.wrapGeneratorException(ex, this,
            "at Filter Expression"); }

        GenerationState.releaseSpareMap(uniqueKeys);
        ictx.endScope();

        // The old list is only cleared, not unreferenced, because each of its nodes was either
        // moved to filteredElems or unreferenced above.
        selElems.clear();
        selElems = filteredElems;
        }

        return selElems;
    }


    private void sortElements(GeneratorContextImpl ictx, SortableVector selElems)
        throws GeneratorException, DSMException
    {
    int count = selElems.size();

    // Lists of zero or one element are returned unchanged.
    if (count <= 1) // nothing to sort
        return;

        // Sort elements according to specified order
        switch (getSorting())
        {
        case 0:
            break;

        case 1:
            selElems.reverse();
            break;

        default:
            if (sorter == null) // sort key unspecified
              return;

        // Sort selected elements
        SortableMap elemKeys = GenerationState.takeSpareMap();

        // Compute sort keys
        ictx.beginScope();

        boolean usesNodeCache = true;
        Object[] selData = selElems.getElementData();

        // Each node in turn becomes the current node so the sort key can be extracted for it.
        // Nodes whose key is null get no entry in elemKeys.
        for (int pos=0; pos < count; pos++)
            {
            GOMElementImpl node = (GOMElementImpl) selData[pos];
            usesNodeCache = ictx.updateCurrentNode(node, usesNodeCache);

            Object sortKey = sorter.extractKey(ictx, this);
            if (sortKey != null)
                elemKeys.put(node, sortKey);
        }

        // Sort data
        sorter.sort(selElems, elemKeys);
        ictx.endScope();

        // The spare map goes back to the shared pool only after sort() has finished with it.
        GenerationState.releaseSpareMap(elemKeys);
        }
    }


/* Getters
/**********/

    public ElementScope createLayout(GeneratorContextImpl ictx)
        { return ElementScope.obtainFrom(ictx.getElementIterator()); }


/* Run
/******/

    public SortableVector createStyle(GeneratorContextImpl ictx)
        throws GeneratorException
    {
    // Collection comes first, then sorting. Data-model failures during sorting are wrapped with a
    // sorting message.
    SortableVector selElems = collectElements(ictx);

        // Sort the element list
        try {
        sortElements(ictx, selElems);
        }
        catch (SyreNixException ex)
          { throw ImageUtils.wrapGeneratorException(ex, this,
            "During sorting elements"); }

    // Skip Additional Elements
    if (firstItemOnly && selElems.size() > 1)
        {
        Object[] selData = selElems.getElementData();
        int pos = selElems.size();

        // Elements after the first are dropped from the end backwards. The loop starts at size-1
        // and stops before index 0, so with 3 elements it drops positions 2 and 1. Each dropped
        // node's refCount is lowered, and release() is called once it reaches zero or below.
        while (--pos > 0)
            {
            GOMElementImpl node = (GOMElementImpl)selData[pos];

            if (--node.refCount <= 0)
                node.release();
            }

        // Truncation happens only after the dropped nodes have been released.
        selElems.setSize(1);
        }

    return selElems;
    } // collectSorted()


/* Private
/**********/

    private KitGenerator generator;
    /**
     * Compiles this collector's expressions and is what getRenderer() returns.
     */
    private StepNode helper;

    // Key filtering queries
    private FlexQuery uniqueKeyQuery = null;
    /**
     * Consulted only to choose between elements that share a unique key.
     */
    private FlexQuery preferenceQuery = null;
    /**
     * Applied during collection when there is no unique key, otherwise after key resolution.
     */
    private FlexQuery filterQuery = null;

    // Element Collection
    private SortElement sorter;
    /**
     * Compiled location rules, used only by scopes 5 and 6.
     */
    private Object[] locationRules;

    /**
     * Used only by scope 7; nextElementQuery stays null when no next-element expression was given.
     */
    private FlexQuery firstElementQuery = null;
    private FlexQuery nextElementQuery = null;
    /**
     * Used only by scope 8; it must evaluate to an Enumeration or null.
     */
    private FlexQuery enumerationQuery = null;
} // ElementCollector
