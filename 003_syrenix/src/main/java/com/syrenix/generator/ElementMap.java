package com.syrenix.generator;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.engine.ArrayEnumeration;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableVector;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.engine.SingleValueEnumeration;
import com.syrenix.engine.ValueComparingMap;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

// ====================================================================
// File        : ElementMap.java
// Description : HashMap subclass for indexed sets of element nodes.
//               Maps value keys to one or more ElementNode
//               objects. Provides element filtering and indexed lookups.
// ====================================================================

/**
 * Hash-indexed container that maps arbitrary key values to sets of
 * element nodes.
 */
public final class ElementMap extends HashMap {

    // ---------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------

    /** The owner object that created this index. */
    private Object owner;

    /** Number of elements added to this index. */
    private int    count = 0;

    // ---------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------

    private static final int MAX_LIST_SIZE = 10;

    // ---------------------------------------------------------------
    // Overflow tracking for large buckets
    // ---------------------------------------------------------------

    /**
     * Overflow map, created on demand when an SortableVector reaches
     * MAX_LIST_SIZE elements. Keys are ElementKey pairs of an element
     * and the key it is indexed under.
     */
    private HashMap overflow = null;

    /**
     * Shared reusable key buffer used during overflow lookups.
     * Setting its element/owner fields and calling containsKey
     * on the overflow map compares by value, so no allocation is needed
     * when an equal key is already in the map.
     */
    static ElementKey keyBuffer = new ElementKey();

    /**
     * Constructs a new ElementMap for the specified owner.
     *
     * @param owner the owning object
     */
    ElementMap(Object owner) {
        this.owner = owner;
    }

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    /**
     * Clears the owner reference.
     */
    void clearOwner() {
        // After this, isOwner() returns false for every argument.
        this.owner = null;
    }

    /**
     * Checks whether the given object is the owner of this index.
     *
     * @param o the object to check
     * @return true if the object is the owner
     */
    public boolean isOwner(Object o) {
        // A null owner never matches, not even a null argument.
        return (this.owner != null && this.owner.equals(o));
    }

    /**
     * Returns the total number of elements stored in this index.
     *
     * @return element count
     */
    public int elementCount() {
        // This counts (key, element) pairs, not distinct elements. One element added under keys k1
        // and k2 gives 2 here, while countAll() gives 1.
        return count;
    }

    /**
     * Adds an element to the index under the specified key.
     * Handles single-element and list storage, converting to
     * SortableVector when multiple elements share the same key.
     *
     * @param key the indexing key
     * @param element the element node to add
     * @return true if the element was added
     */
    public boolean addElement(Object key,
                              ElementNode element) {
        // Null keys are refused here and add nothing. This guarantees ElementKey can always call
        // hashCode() on the key.
        if(key == null) return false;
        Object o = this.get(key);
        // A key maps to a bare ElementNode while it holds one element, and to an SortableVector from
        // the second element on. Every reader below branches on that shape.
        if(o == null) {
            // No existing entries with this key, just put as it is
            this.put(key, element);
            count++;
        } else if(o instanceof ElementNode) {
            // One element exists with same key, must create a list
            if(element.equals(o))
                return false; // its already here
            // The existing element goes in first, so insertion order is kept and firstOf() still
            // returns the earliest one.
            SortableVector ol = new SortableVector();
            ol.add(o);
            ol.add(element);
            this.put(key, ol);
            count++;
        } else {
            // Add to the existing list
            SortableVector ol = (SortableVector)o;
            // Up to MAX_LIST_SIZE (10) entries, duplicates are found by a linear contains(). Past
            // that, they are found by a hash lookup in overflow.
            int olsize = ol.size();
            if(olsize <= MAX_LIST_SIZE) {
                if(ol.contains(element)) return false;
                // At the threshold, the 10 entries already in the list and the new one all go into
                // overflow, so the list that becomes 11 long is fully mirrored. From then on, any
                // list longer than MAX_LIST_SIZE has every one of its (element, key) pairs in
                // overflow, and contains() relies on that.
                if(olsize == MAX_LIST_SIZE) { // mirror the list into the overflow map
                    Object[] elements = ol.getElementData();
                    if(overflow == null)
                        overflow = new HashMap();

                    // Order does not matter here. overflow is used only as a set, and every value
                    // is null.
                    for(int i = olsize ; --i >= 0 ; )
                        overflow.put(new ElementKey((ElementNode)elements[i], key), null);

                    overflow.put(new ElementKey(element, key), null);
                }
            } else {
                // keyBuffer is static and shared by every index, so it must be reset right before
                // each lookup. Its fields are overwritten by the next reset.
                keyBuffer.reset(element, key);
                if(overflow.containsKey(keyBuffer))
                    return false;

                // A clone is stored, not keyBuffer itself. The next reset would otherwise change a
                // key already inside the map and make that entry unreachable.
                overflow.put(keyBuffer.clone(), null);
            }
            // Reached only for a new element. Both duplicate checks above return early.
            ol.add(element);
            count++;
        }
        return true;
    }

    /**
     * Adds an element under multiple keys, equivalent to calling
     * addElement for each key in the array.
     *
     * @param elementKeys the array of keys
     * @param element the element node to add
     * @return the number of elements added
     */
    public int addElements(Object[] elementKeys,
                           ElementNode element) {
        // Keys are visited from last to first, and null entries are skipped by addElement(). The
        // result is the change in count, so refused duplicates add nothing. For example, keys {a,
        // b, a} with one element add 2.
        if(elementKeys == null) return 0;
        int before = count;
        int index = elementKeys.length;
        while( --index >= 0)
            addElement(elementKeys[index], element);
        return count - before;
    }

    /**
     * Adds an element under each key stored in a vector.
     *
     * @param values the vector of keys
     * @param element the element node to add
     */
    private void addVectorElement(Vector values,
                                  ElementNode element) {
        // A null vector adds nothing.
        if(values != null) {
            int index = values.size();
            while( --index >= 0)
                addElement(values.get(index), element);
        }
    }

    /**
     * Adds elements under a key, handling both single
     * ElementNode and Enumeration cases.
     *
     * @param key the indexing key
     * @param value the value object
     */
    private void addOwnerValues(Object key,
                                Object value) {
        // Only ElementNode items are indexed. Other items, and values that are neither an
        // Enumeration nor an element, are dropped silently.
        if(value instanceof Enumeration) {
            Enumeration vEnum = (Enumeration)value;
            while(vEnum.hasMoreElements()) {
                Object o = vEnum.nextElement();
                if(o instanceof ElementNode)
                    addElement(key, (ElementNode)o);
            }
        } else if(value instanceof ElementNode)
            addElement(key, (ElementNode)value);
    }

    /**
     * Adds elements under each key in an array, handling both single
     * ElementNode and Enumeration cases.
     *
     * @param values the array of keys
     * @param value the value.
     */
    private void addArrayValues(Object[] values,
                                Object value) {
        if(value instanceof Enumeration) {
            Enumeration vEnum = (Enumeration)value;
            while(vEnum.hasMoreElements()) {
                Object o = vEnum.nextElement();
                if(o instanceof ElementNode)
                    addElements(values, (ElementNode)o);
            }
        } else if(value instanceof ElementNode)
            addElements(values, (ElementNode)value);
    }

    /**
     * Adds elements under each key in a vector, handling both single
     * ElementNode and Enumeration cases.
     *
     * @param values the vector of keys
     * @param value the value.
     */
    private void addVectorValues(Vector values,
                                 Object value) {
        if(value instanceof Enumeration) {
            Enumeration vEnum = (Enumeration)value;
            while(vEnum.hasMoreElements()) {
                Object o = vEnum.nextElement();
                if(o instanceof ElementNode)
                    addVectorElement(values, (ElementNode)o);
            }
        } else if(value instanceof ElementNode)
            addVectorElement(values, (ElementNode)value);
    }

    /**
     * Adds all elements from the enumeration under the supplied key.
     *
     * @param key a key object.
     * @param en enumeration of elements
     * @return the number of elements added
     */
    public int addFromEnumeration(Object key, Enumeration en) {
        // Returns 0 for a null key or enumeration. Items that are not ElementNodes are skipped.
        int before = count;
        if(en != null && key != null) {
            while(en.hasMoreElements()) {
                Object o = en.nextElement();
                if(o instanceof ElementNode)
                    addElement(key, (ElementNode)o);
            }
        }
        return count - before;
    }

    /**
     * Indexes each element of the enumeration under the key(s)
     * obtained by evaluating the query against that element.
     *
     * @param context the generation context for query evaluation
     * @param en enumeration of elements to index
     * @param filtercondition key query evaluated for each element
     * @return the number of elements added
     * @throws FlexQueryException if query evaluation fails
     */
    public int addFiltered(GeneratorContext context,
                           Enumeration en,
                           FlexQuery filtercondition) throws FlexQueryException {
        int before = count;
        // en is read only when a query is given, but then it must be non-null. Every item is cast
        // to ElementNode without a check. The do-while is entered only after hasMoreElements() was
        // true, so nextElement() is always safe to call on entry.
        if(filtercondition != null && en.hasMoreElements()) {
            // One scope covers the whole loop. Each element is made current before the key query
            // is evaluated for it.
            context.pushScope();
            ExecutionContext evaluationContext = context.queryEvaluator;
            Object value;
            ElementNode currentElement;
            final Class returnType = filtercondition.getResultType();
            // The branch is chosen once from the query's declared return type, which avoids a
            // per-element type test. Only in the last branch is each result inspected at runtime.
            if(TypeCodes.OBJECT_ARRAY_TYPE.isAssignableFrom(returnType)) {
                do {
                    currentElement = (ElementNode)en.nextElement();
                    context.setCurrentElement(currentElement);
                    value = evaluationContext.evaluateQuery(filtercondition);
                    // A null array result adds nothing for this element.
                    addElements((Object[])value, currentElement);
                } while(en.hasMoreElements());
            } else if(TypeCodes.VECTOR_TYPE.isAssignableFrom(returnType)) {
                do {
                    currentElement = (ElementNode)en.nextElement();
                    context.setCurrentElement(currentElement);
                    value = evaluationContext.evaluateQuery(filtercondition);
                    addVectorElement((Vector)value, currentElement);
                } while(en.hasMoreElements());
            } else {
                do {
                    currentElement = (ElementNode)en.nextElement();
                    context.setCurrentElement(currentElement);
                    value = evaluationContext.evaluateQuery(filtercondition);
                    if(value instanceof Object[]) {
                        addElements((Object[])value, currentElement);
                    } else if(value instanceof Vector) {
                        addVectorElement((Vector)value, currentElement);
                    } else {
                        // A null scalar result is refused by addElement(), so the element stays
                        // unindexed.
                        addElement(value, currentElement);
                    }
                } while(en.hasMoreElements());
            }
            context.exitScope();
        }
        return count - before;
    }

    /**
     * For each element of the enumeration, evaluates the key query and
     * the element query and indexes the resulting element(s) under the
     * resulting key(s).
     *
     * @param context the generation context for query evaluation
     * @param elements enumeration of elements
     * @param keys key expression
     * @param sortkeys element(s) expression
     * @return the number of elements added
     * @throws FlexQueryException if query evaluation fails
     */
    public int addSorted(GeneratorContext context,
                         Enumeration elements,
                         FlexQuery keys,
                         FlexQuery sortkeys) throws FlexQueryException {

        // check sortkeys validity
        try {
            // This is checked before any element is read, so an invalid element(s) expression
            // fails with nothing added. The message is replaced to name the expression at fault.
            TypeUtils.checkReturnTypeEither(sortkeys, TypeCodes.ENUMERATION_TYPE, GOMElement.CLASS);
        } catch(FlexQueryException fe) {
            fe.label = "Invalid element(s) expression";
            throw fe;
        }

        int before = count;
        // As in addFiltered(), elements must be non-null when keys is given, and its items must be
        // ElementNodes. What gets indexed is the result of sortkeys, not the iterated element
        // itself.
        if(keys != null && elements.hasMoreElements()) {
            context.pushScope();

            ExecutionContext evaluationContext = context.queryEvaluator;
            Object key, value;
            final Class returnType = keys.getResultType();
            if(TypeCodes.OBJECT_ARRAY_TYPE.isAssignableFrom(returnType)) {
                do {
                    context.setCurrentElement((ElementNode)elements.nextElement());
                    key = evaluationContext.evaluateQuery(keys);
                    // In the array and vector branches, sortkeys is evaluated even when the key
                    // result is null, and nothing is added. In the last branch it is evaluated
                    // only for a non-null key.
                    value = evaluationContext.evaluateQuery(sortkeys);
                    addArrayValues((Object[])key, value);
                } while(elements.hasMoreElements());
            } else if(TypeCodes.VECTOR_TYPE.isAssignableFrom(returnType)) {
                do {
                    context.setCurrentElement((ElementNode)elements.nextElement());
                    key = evaluationContext.evaluateQuery(keys);
                    value = evaluationContext.evaluateQuery(sortkeys);
                    addVectorValues((Vector)key, value);
                } while(elements.hasMoreElements());
            } else {
                do {
                    context.setCurrentElement((ElementNode)elements.nextElement());
                    key = evaluationContext.evaluateQuery(keys);
                    if(key != null) {
                        value = evaluationContext.evaluateQuery(sortkeys);
                        if(key instanceof Object[]) {
                            this.addArrayValues((Object[])key, value);
                        } else if(key instanceof Vector) {
                            this.addVectorValues((Vector)key, value);
                        } else {
                            // A sortkeys result that is neither an element nor an Enumeration is
                            // ignored.
                            this.addOwnerValues(key, value);
                        }
                    }
                } while(elements.hasMoreElements());
            }
            context.exitScope();
        }
        return count - before;
    }

    /**
     * Adds elements to this index using a key expression string.
     * Convenience method that compiles the key expression and calls addFiltered().
     *
     * @param context the generation context for query evaluation
     * @param en enumeration of elements to index
     * @param keyexpression string representation of the key query
     * @return the number of elements added to the index
     * @throws FlexQueryException if query evaluation fails
     */
    public int addByKeyExpression(GeneratorContext context,
                                  Enumeration en,
                                  String keyexpression) throws FlexQueryException {
        FlexQuery keyExpr;
        try {
            // A compile failure gets its message replaced, so the caller sees that the key
            // expression was at fault.
            keyExpr = context.queryEvaluator.resolve(keyexpression);
        } catch(FlexQueryException fe) {
            fe.label = "Invalid key(s) expression";
            throw fe;
        }
        return addFiltered(context, en, keyExpr);
    }

    /**
     * Returns the first element stored under the specified key.
     *
     * @param owner the indexing key
     * @return first element or null
     */
    public GOMElement firstOf(Object owner) {
        // The parameter is a lookup key. A list is created with two entries, so firstElement()
        // never sees an empty list, and it returns the earliest element added.
        Object o = this.get(owner);
        return (o == null)?
                null :
                (o instanceof ElementNode)?
                        (ElementNode)o :
                        (ElementNode)((Vector)o).firstElement();
    }

    /**
     * Returns an enumeration of all elements stored under the
     * specified key.
     *
     * @param key the indexing key
     * @return enumeration of elements
     */
    public Enumeration elementsOf(Object key) {
        Object o = this.get(key);
        // A missing key yields ArrayUtil.EMPTY_ENUMERATION, never null. For a list, the enumeration reads the
        // stored Vector itself, not a copy.
        return (o == null)?
                ArrayUtil.EMPTY_ENUMERATION :
                (o instanceof GOMElement)?
                        new SingleValueEnumeration(o) :
                        ((Vector)o).elements();
    }

    /**
     * Returns an enumeration of all elements in this index across
     * all keys, with duplicates removed.
     *
     * @return enumeration of all elements
     */
    public Enumeration allElements() {
        // Duplicates are dropped because one element may be stored under several keys. The first
        // occurrence wins, in HashMap iteration order, which is unspecified.
        Vector temp = new Vector();
        Object[] list;
        // The spare map comes from GenerationContext and is handed back before returning.
        final ValueComparingMap ht = GenerationContext.takeSpareBuffer();
        for(Object o : this.values()) {
            if(o instanceof GOMElement) {
                ElementNode on = (ElementNode)o;
                if(!ht.containsKey(on)) {
                    temp.add(on);
                    ht.put(on, null);
                }
            } else { // Its vector
                SortableVector ol = (SortableVector)o;
                int listsize = ol.size();
                // The backing array may be longer than the list, so only the first size() slots
                // are read.
                list = ol.getElementData();
                for(int e=0; e < listsize; e++) {
                    ElementNode on = (ElementNode)list[e];
                    if(!ht.containsKey(on)) {
                        temp.add(on);
                        ht.put(on, null);
                    }
                }
            }
        }
        GenerationContext.releaseSpareBuffer(ht);
        return temp.elements();
    }

    /**
     * Returns an enumeration of all keys in this index.
     *
     * @return enumeration of keys
     */
    public Enumeration keyEnumeration() {
        return new IteratorEnumeration(this.keySet().iterator());
    }

    /**
     * Finds the first element matching a filter condition and key.
     *
     * @param context the generation context for query evaluation
     * @param key the indexing key
     * @param filter boolean query filter expression
     * @return first matching element or null
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public GOMElement findFirst(GeneratorContext context,
                                Object key,
                                FlexQuery filter) throws GeneratorException, FlexQueryException {
        // With no filter, this is just firstOf(key). The return-type check sits inside the try, so
        // a non-boolean filter also gets the "at Filter Expression" message.
        if(filter != null) {
            GOMElement m = null;
            context.pushScope();
            try {
                TypeUtils.checkReturnType(filter, TypeCodes.BOOLEAN_TYPE);
                Object o = this.get(key);
                if(o != null) {
                    ExecutionContext evaluationContext = context.queryEvaluator;
                    if(!(o instanceof GOMElement)) { // Its vector
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        // Entries are tested in insertion order and the first match wins. Later
                        // entries are not evaluated.
                        for(int e=0; e < listsize; e++) {
                            ElementNode on = (ElementNode)list[e];
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter)) {
                                m = on;
                                break;
                            }
                        }
                    } else { // Its ElementNode
                        ElementNode on = (ElementNode)o;
                        context.setCurrentElement(on);
                        if(evaluationContext.test(filter)) {
                            m = on;
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
            return m;
        }
        return firstOf(key);
    }

    /**
     * Finds all elements matching a filter condition and key.
     *
     * @param context the generation context for query evaluation
     * @param key the indexing key
     * @param filter boolean query filter expression
     * @return enumeration of all matching elements
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public Enumeration findAll(GeneratorContext context,
                               Object key,
                               FlexQuery filter) throws GeneratorException, FlexQueryException {
        if(filter != null) {
            Enumeration matches;
            context.pushScope();
            try {
                TypeUtils.checkReturnType(filter, TypeCodes.BOOLEAN_TYPE);

                // This stays the result for a missing key, or for a single element that fails the
                // filter.
                matches = ArrayUtil.EMPTY_ENUMERATION;

                Object o = this.get(key);
                if(o != null) {
                    ExecutionContext evaluationContext = context.queryEvaluator;
                    if(o instanceof ElementNode) {
                        ElementNode on = (ElementNode)o;
                        context.setCurrentElement(on);
                        if(evaluationContext.test(filter))
                            matches = new SingleValueEnumeration(o);
                    } else { // Its SortableVector
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        // The array is sized for every entry matching. ArrayEnumeration is given
                        // index, so only filled slots are returned. For example, 5 entries with 2
                        // matches yield 2.
                        ElementNode[] temp = new ElementNode[listsize];
                        int index = 0;
                        for(int e=0; e < listsize; e++) {
                            ElementNode on = (ElementNode)list[e];
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter))
                                temp[index++] = on;
                        }
                        matches = new ArrayEnumeration(temp, index);
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
            return matches;
        }
        return elementsOf(key);
    }

    /**
     * Finds all elements matching a filter condition across multiple keys.
     * Searches all specified keys and applies the filter to each matching element.
     *
     * @param context the generation context for query evaluation
     * @param key array of indexing keys
     * @param filter boolean query filter expression
     * @return enumeration of all matching elements from all keys
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public Enumeration findAllOf(GeneratorContext context,
                                 Object[] key,
                                 FlexQuery filter) throws GeneratorException, FlexQueryException {
        // A null key array gives an empty result. The spare map is taken before the filter test,
        // so both branches share it and it is released once at the end.
        if(key == null) return ArrayUtil.EMPTY_ENUMERATION;
        Vector output = new Vector();
        final ValueComparingMap smht = GenerationContext.takeSpareBuffer();
        if(filter != null) {
            context.pushScope();
            try {
                TypeUtils.checkReturnType(filter, TypeCodes.BOOLEAN_TYPE);
                ExecutionContext evaluationContext = context.queryEvaluator;
                for(int k=0; k < key.length; k++) {
                    Object o = this.get(key[k]);
                    if(o == null) continue;
                    ElementNode on;// Its One Value
                    if(o instanceof GOMElement) {
                        on = (ElementNode)o;
                        // Each distinct element is tested at most once. It is recorded even when
                        // rejected, so meeting it again under another key neither re-tests nor
                        // adds it. Output follows key order, then list order.
                        if(!smht.containsKey(o)) {
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter))
                                output.add(on);
                            smht.put(o, null);
                        }
                    } else { // Its Values
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        for(int e=0; e<listsize;e++) {
                            on = (ElementNode)list[e];
                            if(!smht.containsKey(on)) {
                                context.setCurrentElement(on);
                                if(evaluationContext.test(filter))
                                    output.add(on);
                                smht.put(on, null);
                            }
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
        } else {
            for(int k=0; k < key.length; k++) {
                Object o = this.get(key[k]);
                if(o == null) continue;
                ElementNode on; // Its One Value
                if(o instanceof GOMElement) {
                    on = (ElementNode)o;
                    if(!smht.containsKey(on)) {
                        output.add(on);
                        smht.put(on, null);
                    }
                } else { // Its Values
                    SortableVector ol = (SortableVector)o;
                    Object[] list = ol.getElementData();
                    int listsize = ol.size();
                    for(int e=0; e<listsize;e++) {
                        on = (ElementNode)list[e];
                        if(!smht.containsKey(on)) {
                            output.add(on);
                            smht.put(on, null);
                        }
                    }
                }
            }
        }
        GenerationContext.releaseSpareBuffer(smht);
        return output.elements();
    }

    /**
     * Counts elements matching a filter condition and key.
     *
     * @param context the generation context for query evaluation
     * @param key the indexing key
     * @param filter boolean query filter expression
     * @return number of matching elements
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public int countFiltered(GeneratorContext context,
                             Object key,
                             FlexQuery filter) throws GeneratorException, FlexQueryException {
        if(filter != null) {
            int nCount;
            context.pushScope();
            try {
                TypeUtils.checkReturnType(filter, TypeCodes.BOOLEAN_TYPE);

                nCount = 0;
                Object o = this.get(key);
                if(o != null) {
                    ExecutionContext evaluationContext = context.queryEvaluator;
                    ElementNode on;
                    if(o instanceof ElementNode) {
                        on = (ElementNode)o;
                        context.setCurrentElement(on);
                        if(evaluationContext.test(filter))
                            nCount++;
                    } else { // Its Vector of matching values for the same key
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        // Order does not matter for a count. addElement() keeps a key's list free
                        // of duplicates, so this counts distinct elements under one key.
                        for(int e=listsize; --e >= 0 ;) {
                            on = (ElementNode)list[e];
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter))
                                nCount++;
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
            return nCount;
        } else {
            Object o = this.get(key);
            // Without a filter, this is the stored size: 0, 1, or the list length.
            return (o == null)?
                    0 :
                    (o instanceof GOMElement)?
                            1 :
                            ((Vector)o).size();
        }
    }

    /**
     * Counts elements matching a filter condition across multiple keys.
     * Counts distinct elements that appear in any of the specified keys.
     *
     * @param context the generation context for query evaluation
     * @param element multiple keys to search
     * @param filter boolean query filter expression
     * @return number of distinct matching elements
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public int countAllOf(GeneratorContext context,
                          Object[] element,
                          FlexQuery filter) throws GeneratorException, FlexQueryException {
        // Counts distinct elements across the keys, so an element under two of them counts once.
        // In the filtered branch it is also tested only once.
        if(element == null) return 0;
        int nCount = 0;
        final ValueComparingMap smht = GenerationContext.takeSpareBuffer();
        if(filter != null) {
            context.pushScope();
            try {
                TypeUtils.checkReturnType(filter, TypeCodes.BOOLEAN_TYPE);
                ExecutionContext evaluationContext = context.queryEvaluator;
                ElementNode on;// Its One Value
                Object o;
                for(int k=element.length; --k >= 0 ;) {
                    o = this.get(element[k]);
                    if(o != null) {
                        if(o instanceof ElementNode) {
                            on = (ElementNode)o;
                            if(!smht.containsKey(on)) {
                                context.setCurrentElement(on);
                                if(evaluationContext.test(filter))
                                    nCount++;
                                smht.put(on, null);
                            }
                        }
                        else { // Its Values
                            SortableVector ol = (SortableVector)o;
                            Object[] list = ol.getElementData();
                            int listsize = ol.size();
                            for(int e=listsize; --e >= 0 ;) {
                                on = (ElementNode)list[e];
                                if(!smht.containsKey(on)) {
                                    context.setCurrentElement(on);
                                    if(evaluationContext.test(filter))
                                        nCount++;
                                    smht.put(on, null);
                                }
                            }
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
        } else {
            ElementNode on;  // Its One Value
            Object o;
            for(int k=element.length; --k >= 0 ;) {
                o = this.get(element[k]);
                if(o != null) {
                    if(o instanceof GOMElement) {
                        on = (ElementNode)o;
                        if(!smht.containsKey(on))
                            smht.put(on, null);
                    } else { // Its Values
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        for(int e=listsize; --e >= 0 ;) {
                            on = (ElementNode)list[e];
                            if(!smht.containsKey(on)) {
                                smht.put(on, null);
                            }
                        }
                    }
                }
            }
            // Unfiltered, the distinct count is simply the size of the seen-map.
            nCount = smht.size();
        }
        GenerationContext.releaseSpareBuffer(smht);
        return nCount;
    }

    /**
     * Counts all distinct elements stored in this index.
     * Elements that appear in multiple keys are counted only once.
     *
     * @return number of distinct elements in this index
     */
    public int countAll() {
        // Unlike elementCount(), which counts (key, element) pairs, this counts each element once
        // however many keys hold it.
        int nCount = 0;
        final ValueComparingMap smht = GenerationContext.takeSpareBuffer();
        ElementNode on; // Its One Value
        for(Object o : this.values()) {
            if(o instanceof GOMElement) {
                on = (ElementNode)o;
                if(!smht.containsKey(on))
                    smht.put(on, null);
            } else { // Its Values
                SortableVector ol = (SortableVector)o;
                Object[] list = ol.getElementData();
                int listsize = ol.size();
                for(int e=listsize; --e >= 0 ;) {
                    on = (ElementNode)list[e];
                    if(!smht.containsKey(on))
                        smht.put(on, null);
                }
            }
        }
        nCount = smht.size();
        GenerationContext.releaseSpareBuffer(smht);
        return nCount;
    }

    /**
     * Checks if a specific element is indexed under the given key.
     *
     * @param key the indexing key
     * @param element the element node to look for
     * @return true if the element is found under the key
     */
    public boolean contains(Object key, ElementNode element) {
        // A null key can never be stored, so this returns false.
        if(key == null)
            return false;
        Object value = this.get(key);
        if(value == null)
            return false;
        if(value instanceof ElementNode)
            return element.equals(value);
        Vector vValue = (Vector)value;
        // Same threshold as addElement(). A list of up to 10 is searched linearly. A longer one
        // has every pair mirrored into overflow, so the hash lookup gives the same answer and
        // overflow is non-null.
        if(vValue.size() <= MAX_LIST_SIZE) {
            return vValue.contains(element);
        } else {
            // This uses the shared static keyBuffer, reset just before the lookup.
            ElementMap.keyBuffer.reset(element, key);
            return this.overflow.containsKey(keyBuffer);
        }
    }

    /**
     * Checks whether the specified key exists in this index.
     *
     * @param key the indexing key
     * @return true if the key exists
     */
    public boolean hasKey(Object key) {
        return this.containsKey(key);
    }

    /**
     * Tests whether any element stored under the key matches the
     * filter condition.
     *
     * @param context the generation context for query evaluation
     * @param key the indexing key
     * @param filter boolean query filter expression
     * @return true if at least one element matches the filter
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public boolean existsMatch(GeneratorContext context,
                               Object key,
                               FlexQuery filter) throws GeneratorException, FlexQueryException {
        // Unlike the other filtered lookups, the filter's return type is not checked here. Without
        // a filter, only key presence counts.
        if(filter != null) {
            boolean matched = false;
            context.pushScope();
            try {
                Object o = this.get(key);
                if(o != null) {
                    ExecutionContext evaluationContext = context.queryEvaluator;
                    ElementNode on;
                    if(o instanceof ElementNode) {
                        on = (ElementNode)o;
                        context.setCurrentElement(on);
                        matched = evaluationContext.test(filter);
                    } else { // Its Vector of matching values for the same key
                        SortableVector ol = (SortableVector)o;
                        Object[] list = ol.getElementData();
                        int listsize = ol.size();
                        // The list is scanned from newest to oldest, stopping at the first match.
                        for(int e=listsize; --e >= 0 ;) {
                            on = (ElementNode)list[e];
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter)) {
                                matched = true;
                                break;
                            }
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
            return matched;
        } else {
            return this.containsKey(key);
        }
    }

    /**
     * Checks if any of the specified keys exist in this index.
     *
     * @param element array of keys to check
     * @return true if at least one key exists
     */
    public boolean containsAny(Object[] element) {
        // A null array gives false.
        if(element != null) {
            int e = element.length;
            while(--e >= 0) {
                if(this.containsKey(element[e]))
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests whether any element stored under any of the specified
     * keys matches the filter condition.
     *
     * @param context the generation context for query evaluation
     * @param key array of indexing keys
     * @param filter boolean query filter expression
     * @return true if any element matches the filter
     * @throws GeneratorException if generation error occurs
     * @throws FlexQueryException if query evaluation fails
     */
    public boolean anyMatch(GeneratorContext context,
                            Object key[],
                            FlexQuery filter) throws GeneratorException, FlexQueryException {
        if(key == null) return false;
        if(filter != null) {
            boolean matched = false;
            context.pushScope();
            try {
                ExecutionContext evaluationContext = context.queryEvaluator;
                Object o;
                ElementNode on;
                // matched is never set back to false, so a match under any key makes the result
                // true. The break inside the list loop leaves only that loop, so the remaining
                // keys are still visited.
                for(int k=key.length; --k >= 0 ;) {
                    o = this.get(key[k]);
                    if(o != null) {
                        if(o instanceof ElementNode) {
                            on = (ElementNode)o;
                            context.setCurrentElement(on);
                            if(evaluationContext.test(filter)) {
                                matched = true;
                                break;
                            }
                        } else { // Its Vector of matching values for the same key
                            SortableVector ol = (SortableVector)o;
                            Object[] list = ol.getElementData();
                            int listsize = ol.size();
                            for(int e=listsize; --e >= 0 ;) {
                                on = (ElementNode)list[e];
                                context.setCurrentElement(on);
                                if(evaluationContext.test(filter)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch(FlexQueryException e) {
                e.label = "at Filter Expression";
                throw e;
            } finally {
                context.exitScope();
            }
            return matched;
        } else {
            int k = key.length;
            while(--k >= 0) {
                if(this.containsKey(key[k]))
                    return true;
            }
            return false;
        }
    }

    // ---------------------------------------------------------------
    // Inner class: ElementKey
    // ---------------------------------------------------------------

    /**
     * Pairs an element with the key it is indexed under, for
     * lookups in the overflow map.
     */
    static final class ElementKey {
        private ElementNode element;
        private Object owner;
        private int hash;

        /**
         * An empty key is used only by keyBuffer and clone(), and both fill it before use.
         */
        ElementKey() {}

        /**
         * element and owner must be non-null, because both hashCodes are read. The hash is cached,
         * so a key must not change while it sits in a map.
         */
        ElementKey(ElementNode element, Object owner) {
            this.element = element;
            this.owner = owner;
            // The XOR of both hashes. equals() still compares each field, so a pair whose hash
            // happens to match is not confused with another.
            this.hash = element.hashCode() ^ owner.hashCode();
        }

        /**
         * Only for the lookup buffer. Calling this on a key stored in a map would change its hash
         * and strand the entry.
         */
        void reset(ElementNode element, Object owner) {
            this.element = element;
            this.owner = owner;
            this.hash = element.hashCode() ^ owner.hashCode();
        }

        /**
         * Makes a fresh key that shares the same element and owner references. This copy is what
         * overflow stores.
         */
        public Object clone() {
            ElementKey ek = new ElementKey();
            ek.element = this.element;
            ek.owner = this.owner;
            ek.hash = this.hash;
            return ek;
        }

        /**
         * Drops the references. hash is left unchanged.
         */
        void clear() {
            this.element = null;
            this.owner = null;
        }

        public int hashCode() {
            return this.hash;
        }

        public boolean equals(Object obj) {
            if(!(obj instanceof ElementKey)) return false;
            ElementKey ek = (ElementKey)obj;
            // The cached hash is compared first as a cheap rejection before the field equals()
            // calls.
            return (this.hash != ek.hash) ? false : this.element.equals(ek.element) && this.owner.equals(ek.owner);
        }
    }
}
