/*
 * Gathers the elements a for-each section iterates over, using one of three collection strategies
 * chosen by scope: the location-rule elements prepared once (5 and 6), a chain walked from a
 * first-element query through next-element queries (7), or an enumeration expression (8). validate
 * compiles every expression once into the FlexQuery fields. getElements then calls
 * collectElements, calls sortElements when a sort mode is set, and trims the list to one element
 * when firstOnly is set. Each element this class adds to the list either gets its refCount raised
 * or comes as a fresh node from obtainChild, and each element it drops is released. Every pass
 * that evaluates queries per element sits between enterScope and exitScope on the generator.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.element.ForEachElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.StringUtils;
import com.syrenix.engine.ValueComparingMap;

import java.util.Enumeration;

public final class ElementCollector extends ForEachElement implements ContentSource {

    /**
     * Supplies the template's FlexQuery for location rules, the template for sorter setup and the
     * DSM binding used to wrap enumerated elements.
     */
    private TemplateGenerator context;

    /**
     * Compiles every expression of this section; its initialize call in validate must come before
     * any compile call.
     */
    private ExpressionStep queryBuilder;
    /**
     * When set, the filter is deferred until duplicates are removed, and the preference condition
     * decides which duplicate survives.
     */
    private FlexQuery uniqueKeyQuery = null;
    private FlexQuery preferenceQuery = null;
    private FlexQuery filterQuery = null;
    private int sortMode;
    private ElementSorter sorter;
    private FlexQuery sortingQuery = null;
    /**
     * Filled and run through the location rules once in validate, then passed to filterElements on
     * every collection for scopes 5 and 6.
     */
    private Object locationElements[];

    private FlexQuery firstElementQuery = null;
    private FlexQuery nextElementQuery = null;
    private FlexQuery elementEnumQuery = null;

    public ElementCollector(TemplateGenerator context) {
        this.context = context;
        this.queryBuilder = new ExpressionStep(context, this);
    }

    public AttributeItem getSection() {
        return queryBuilder;
    }

    /**
     * Prepares every query field that collection and sorting read, so it must run before
     * getElements. A blank expression leaves its field null, which the later code reads as no key,
     * no filter, no preference or no sorting condition.
     */
    public void validate() throws SyreNixException {
        if (!isEnabled() && hasTarget()) {
            
            if (isInStockSection()) {
                queryBuilder.hasSubelements = true;
            }

            super.validate();

            // Runs after super.validate and before the compile calls below, which all go through
            // this builder.
            queryBuilder.initialize();

            switch (getScope()) {

            // elements by location rules
            case 5:
            case 6:
                // The rules are evaluated here once against the template's query, so each later
                // collection reuses this array without evaluating them again.
                locationElements = getItems().toArray();
                try {
                    com.syrenix.location.LocationRule.evaluateAll(
                        locationElements, 
                        context.template.getFlexQuery());
                }
                catch(com.syrenix.location.LocationRuleException e) {
                    throw new GeneratorException(e, this);
                }
                break;

            // first element followed by next elements
            case 7:
                firstElementQuery = queryBuilder.compileClassQuery(
                    getFirstElementExpr(),
                    "Invalid Expression for First Element");
                // Without a next-element expression, nextElementQuery stays null.
                if (StringUtils.isNotBlank(getNextElementExpr())) {
                    nextElementQuery = queryBuilder.compileClassQuery(
                        getNextElementExpr(),
                        "Invalid Expression for Next Element");
                }
                break;

            // element enumeration
            case 8:
                elementEnumQuery = queryBuilder.compileQuery(
                    getElementEnumExpr(),
                    TypeCodes.ENUMERATION_TYPE,
                    "Invalid Expression for Element Enumeration");
                break;
            }

            if (StringUtils.isNotBlank(getFilterByKey())) {
                uniqueKeyQuery = queryBuilder.compileFlexQuery(
                    getFilterByKey(),
                    "Invalid Expression for Unique Key");
            }
            if (StringUtils.isNotBlank(getFilterByKeyCond())) {
                preferenceQuery = queryBuilder.compileByteQuery(
                    getFilterByKeyCond(),
                    "Invalid Preference Condition");
            }
            if (StringUtils.isNotBlank(getFilter())) {
                filterQuery = queryBuilder.compileByteQuery(
                    getFilter(),
                    "Invalid Filter Expression");
            }

            sortMode = getSorting();
            // Sort mode 0 prepares neither a sorter nor a sorting condition, and getElements then
            // skips sortElements.
            if (sortMode != 0) {
                // mode 1 only reverses the order and needs no sorting key
                if (sortMode != 1) {
                    // The sorter may be null, in which case sortElements leaves the order
                    // unchanged for every mode other than 1.
                    sorter = getSortingKey();
                    if (sorter != null) {
                        sorter.initialize(
                            context.template, 
                            getTargetType(),
                            this, 
                            true);
                    }
                }

                // The sorting condition is compiled for any non-zero mode, including plain
                // reversal.
                if (StringUtils.isNotBlank(getSortingCond())) {
                    sortingQuery = queryBuilder.compileByteQuery(
                        getSortingCond(),
                        "Invalid Sorting Condition");
                }
            }
        }
    }
    
    /**
     * Builds the raw list for the current scope, then runs the unique-key pass when a key
     * expression is set.
     */
    private SortableVector collectElements(GeneratorContext generator)
            throws GeneratorException {
        
        SortableVector elemList = null;
        boolean firstTime = true;
        ElementNode elem;
        int size;
        ValueComparingMap distinct;

        DocElementType requiredType = getTargetType();   

        // With a unique key, the filter must wait until duplicates are removed, so the scopes
        // collect unfiltered and the key pass applies filterQuery; otherwise the filter is applied
        // while collecting.
        FlexQuery returnCond = uniqueKeyQuery != null? null : filterQuery;
        
        switch(getScope()) {
        case 5:
        case 6:
            try {
                elemList = generator.filterElements(
                    locationElements, requiredType, returnCond);
            }
            catch(SyreNixException e) {
                throw ErrorFactory.wrap(e, this, "When collecting elements by Location Rules");
            }
            break;

        case 7:
            elemList = new SortableVector();

            try {
                elem = generator.selectElement(firstElementQuery, requiredType);
            }
            catch(SyreNixException e) {
                throw ErrorFactory.wrap(e, this, "at Expression for First Element");
            }
            if (elem != null) 
            {
                // Records each visited element, so a next-element query that loops back ends the
                // walk instead of repeating forever; e.g. A then B then A stops at the second A,
                // giving [A, B] if both pass the filter.
                distinct = GenerationContext.takeSpareBuffer();
                generator.enterScope();
                // Set only when the loop ends normally; if an exception escapes, the finally block
                // releases the references taken so far and empties the list.
                boolean walked = false;
                try {
                do {
                    if (distinct.containsKey(elem)) {
                        // Return to the same element, which means we've got an infinite
                        // sequence of next-elements
                        //
                        break;
                    }
                    // changeElement returns the flag for the next call, and only the first call
                    // receives true.
                    firstTime = generator.changeElement(elem, firstTime);
                    try {
                        if (generator.test(returnCond)) {
                            // The list takes its own reference to each element it keeps.
                            elem.refCount++;
                            elemList.add(elem);
                        }
                    }
                    catch(FlexQueryException e) {
                        throw ErrorFactory.wrap(e, this, "at Filter Expression");
                    }
                    // Marked as visited even when filtered out, so a cycle through rejected
                    // elements also stops.
                    distinct.put(elem, null);

                    try {
                        elem = generator.selectElement(nextElementQuery, requiredType);
                    }
                    catch(SyreNixException e) {
                        throw ErrorFactory.wrap(e, this, "at Expression for Next Element");
                    }
                } while(elem != null); 
                walked = true;
                }
                finally {
                generator.exitScope();
                GenerationContext.releaseSpareBuffer(distinct);
                if (!walked) {
                    for (int i = 0; i < elemList.size(); i++)
                        ((ElementNode) elemList.get(i)).release();
                    elemList.clear();
                }
                }
            }
            break;

        case 8:
            elemList = new SortableVector();
            Enumeration en = null;
            try {
                en = (Enumeration) generator.evaluate(elementEnumQuery);
            }
            catch(FlexQueryException e) {
                throw ErrorFactory.wrap(e, this, "at Expression for Element Enumeration");
            }
            
            if (en != null) {
                Object o;
                // Raw DSM elements from the enumeration are wrapped as children of the element
                // current at this point.
                ElementNode parent = generator.getCurrentElement();
                ElementNode child;

                if (returnCond != null) {
                    try {
                        generator.enterScope();
                        // Objects that are neither DSMElement nor ElementNode are skipped.
                        while(en.hasMoreElements()) {
                            o = en.nextElement();
                            if (o instanceof DSMElement) {
                                // The node from obtainChild passes to the list when accepted,
                                // without a refCount increment, and is released below when the
                                // type check or filter rejects it.
                                child = ElementNode.obtainChild(
                                    context.dsmBinding,
                                    (DSMElement)o, 
                                    parent);
                                if (child.narrowType(requiredType)) {
                                    firstTime = generator.changeElement(child, firstTime);
                                    if (generator.test(returnCond)) {
                                        elemList.add(child);
                                        // Skips the release, because the list now owns the new
                                        // node.
                                        continue;
                                    }
                                }
                                child.release();
                            }
                            else if (o instanceof ElementNode) {
                                // An existing node gets a reference only when kept, so a rejected
                                // one needs no release.
                                child = (ElementNode) o;
                                if (child.narrowType(requiredType)) {
                                    firstTime = generator.changeElement(child, firstTime);
                                    if (generator.test(returnCond)) {
                                        child.refCount++;
                                        elemList.add(child);
                                    }
                                }
                            }
                        }
                    } 
                    catch(FlexQueryException e) {
                        throw ErrorFactory.wrap(e, this, "at Filter Expression");
                    }
                    catch(Throwable e) {
                        throw new GeneratorException(e, this, 
                            "When obtaining Custom Scope Elements.");
                    }
                    finally {
                        generator.exitScope();
                    }
                }
                else {
                    // No scope is entered here, because no query is evaluated per element.
                    try {
                        while(en.hasMoreElements()) {
                            o = en.nextElement();
                            if (o instanceof DSMElement) {
                                child = ElementNode.obtainChild(
                                    context.dsmBinding,
                                    (DSMElement) o, 
                                    parent);
                                if (child.narrowType(requiredType)) {
                                    elemList.add(child);
                                }
                                else {
                                    child.release();
                                }
                            }
                            else if (o instanceof ElementNode) {
                                child = (ElementNode) o;
                                if (child.narrowType(requiredType)) {
                                    child.refCount++;
                                    elemList.add(child);
                                }
                            }
                        }
                    } 
                    catch(Throwable e) {
                        throw new GeneratorException(e, this, 
                            "When obtaining Custom Scope Elements.");
                    }
                }
            }
            break;
        }
        
        if (uniqueKeyQuery != null) {
            size = elemList.size();
            if (size > 0) {
                elem = null;
                Object[] data = elemList.getElementData();
                generator.enterScope();
                boolean firstInScope = true;
                distinct = null;
                try {
                    // A single element can have no duplicate, so only the filter is checked.
                    if (size == 1) {
                        if (filterQuery != null) {
                            elem = (ElementNode) data[0];
                            // The returned flag is ignored, because no later changeElement call
                            // follows in this branch.
                            generator.changeElement(elem, firstInScope);
                            if (!generator.test(filterQuery)) {
                                elemList.clear();
                                elem.release();
                            }
                        }
                    }
                    else {
                        int i;
                        Object o;

                        // Begin Distinct by Key
                        //
                        distinct = GenerationContext.takeSpareBuffer();
                        // Survivors are kept in the order in which their key first appeared.
                        SortableVector tempList = new SortableVector();

                        // The preference condition decides whether the current element
                        // replaces the one already kept for the same key
                        //
                        if (preferenceQuery != null) {
                            // The map stores each key's index in tempList so that a preferred
                            // later element replaces the kept one in place; e.g. keys A, B, A with
                            // the condition true on the third element give [third, second], and
                            // the first is released.
                            for (i = 0; i < size; i++) {
                                elem = (ElementNode) data[i];
                                firstInScope = generator.changeElement(elem, firstInScope);
                                o = generator.evaluate(uniqueKeyQuery);
                                if (distinct.containsKey(o)) {
                                    if (generator.matches(preferenceQuery)) {
                                        ((ElementNode) tempList.set(
                                            (Integer) distinct.get(o), 
                                            elem)).release();
                                    }
                                    else {
                                        elem.release();
                                    }
                                }
                                else {
                                    distinct.put(o, ArrayUtil.boxInt(tempList.size()));
                                    tempList.add(elem);
                                }
                            }
                        }
                        else { // preferenceQuery == null
                            // Without a preference condition, the first element for each key wins
                            // and later ones are released.
                            for (i = 0; i < size; i++) {
                                elem = (ElementNode) data[i];
                                firstInScope = generator.changeElement(elem, firstInScope);
                                o = generator.evaluate(uniqueKeyQuery);
                                if (distinct.containsKey(o)) {
                                    elem.release();
                                }
                                else {
                                    distinct.put(o, null);
                                    tempList.add(elem);
                                }
                            }
                        }
                        // End Distinct by Key **************************

                        GenerationContext.releaseSpareBuffer(distinct);
                        // Nulled so that the finally block does not return the buffer a second
                        // time.
                        distinct = null;
                        // Cleared without releasing, since each reference now either sits in
                        // tempList or was already released.
                        elemList.clear();
                        if (filterQuery != null) {
                            data = tempList.getElementData();
                            size = tempList.size();
                            for (i = 0; i < size; i++) {
                                elem = (ElementNode) data[i];
                                firstInScope = generator.changeElement(elem, firstInScope);
                                if (generator.test(filterQuery)) {
                                    elemList.add(elem);
                                }
                                else {
                                    elem.release();
                                }
                            }
                        }
                        else {
                            elemList = tempList;
                        }
                    }
                }
                catch(FlexQueryException e) {
                    String aspect = null;
                    // The failing query is found by identity to choose the message; a query
                    // matching none of the three gives a null aspect.
                    if (e.query == uniqueKeyQuery) {
                        aspect = "at Expression for Unique Key";
                    }
                    else if (e.query == preferenceQuery) {
                        aspect = "at Preference Condition";
                    }
                    else if (e.query == filterQuery) {
                        aspect = "at Filter Expression";
                    }
                    throw ErrorFactory.wrap(e, this, aspect);
                }
                finally {
                    generator.exitScope();
                    // Reached with a buffer only when an exception interrupted the de-duplication.
                    if (distinct != null) {
                        GenerationContext.releaseSpareBuffer(distinct);
                    }
                }
            }
        }

        return elemList;
    }
    
    /**
     * Reorders the list in place.
     */
    private void sortElements(GeneratorContext generator, 
            SortableVector elemList) throws GeneratorException {
        
        int size = elemList.size();
        if (size <= 1) {
            return;
        }

        // The condition is evaluated once in the current context, not per element; when false, the
        // order is kept.
        if (sortingQuery != null) {
            try {
                if (!generator.matches(sortingQuery)) {
                    return;
                }
            }
            catch(SyreNixException e) {
                throw ErrorFactory.wrap(e, this, "at Expression for Sorting Condition");
            }
        }
        
        if (sortMode == 1) {
            elemList.reverse();
            return;
        }
        
        if (sorter == null) {
            return;
        }

        ElementNode elem = null;
        // Maps each element to its sorting key; an element whose key is null gets no entry, and
        // the sorter decides where it goes.
        ValueComparingMap distinct = GenerationContext.takeSpareBuffer();
        
        generator.enterScope();
        boolean firstTime = true;
        Object[] data = elemList.getElementData();
        Object sortingKey;

        try {
        // The inner try wraps key-computation errors; the outer finally restores the scope and
        // returns the buffer even if sorting throws.
        try {
            for (int i = 0; i < size; i++) 
            {
                elem = (ElementNode) data[i];
                firstTime = generator.changeElement(elem, firstTime);
                sortingKey = sorter.computeKey(generator, this);
                if (sortingKey != null) {
                    distinct.put(elem, sortingKey);
                }
            }
        }
        catch(SyreNixException e) {
            throw ErrorFactory.wrap(e, this, "During sorting elements");
        }
        
        sorter.sort(elemList, distinct);
        
        }
        finally {
        generator.exitScope();
        GenerationContext.releaseSpareBuffer(distinct);
        }
    }
    
    public RecordSeenCache createCache(GeneratorContext generator) {
        return CacheFactory.ofSource(generator.getIteratorState());
    }

    /**
     * Collects, optionally sorts, and optionally trims the elements in that order, so firstOnly
     * keeps the first element after sorting.
     */
    public SortableVector getElements(GeneratorContext generator) throws GeneratorException {

        SortableVector elemList = collectElements(generator);
        
        if (sortMode != 0) {
            sortElements(generator, elemList);
        }
        
        if (firstOnly && elemList.size() > 1) {
            ElementNode elem;
            Object[] data = elemList.getElementData();
            int size = elemList.size();
            // Visits every index except 0; e.g. with three elements it visits 2 and then 1. Each
            // visit drops that element's reference and recycles the node at zero, and the list is
            // then cut to size 1.
            while(--size > 0) {
                elem = (ElementNode) data[size];
                if (--elem.refCount <= 0) {
                    elem.recycle();
                }
            }
            elemList.setSize(1);
        }
        
        return elemList;
    }
}
