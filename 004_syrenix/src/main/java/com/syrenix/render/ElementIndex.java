/*
 * Indexes ElementNode objects by key in a HashMap whose values take one of two shapes: a single
 * node, or an ObjectList of the distinct nodes in insertion order once a key has two or more.
 * Every add method funnels into addElement, which rejects duplicate (key, element) pairs and bumps
 * count for each pair it accepts. The query-driven variants open a scope on the QueryContext, make
 * each candidate the context element, evaluate a FlexQuery and close the scope in a finally block.
 * The lookup, filter, count and exists methods read the same two value shapes. Several of them
 * borrow a pooled SortableMap from GenerationSession so that an element reached through several
 * keys is handled once.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.expr.QueryTypes;
import com.syrenix.ui.ArrayEnumeration;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.SingleElementEnumeration;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.ui.ObjectList;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * In-memory index for element lookup by key value.
 *
 * <p>An {@code ElementIndex} maps keys to one or more {@link ElementNode}
 * instances. A key with several elements holds them in an {@link ObjectList}.
 * When a key accumulates more than {@link #LIST_THRESHOLD} elements,
 * duplicate detection overflows into the supplementary {@code overflowIndex}
 * (a {@link HashMap} keyed by {@link IndexKey}) to avoid quadratic scans.
 *
 * <p>The query-method variants (filtered / keyed / count / exists) save and
 * restore the given {@link QueryContext} themselves and evaluate
 * {@link FlexQuery} expressions against candidate elements during the lookup.
 */
final public class ElementIndex extends HashMap
{
    /**
     * Compared with equals in isOwnedBy; it becomes null after reset.
     */
    private Object owner;
    /**
     * Counts accepted (key, element) pairs, not distinct elements: one node stored under three
     * keys adds 3.
     */
    private int count=0;
    /**
     * Holds (element, key) pairs as map keys with null values, shared by every key whose list has
     * grown past LIST_THRESHOLD; it stays null until the first list reaches that size and is
     * dropped by clear.
     */
    private HashMap<IndexKey, Object> overflowIndex;

    ElementIndex(Object owner)
    {
        super();
        overflowIndex=null;
        this.owner=owner;
    }

    void reset()
    {
        // With owner nulled, isOwnedBy returns false for every argument from here on.
        owner=null;
        clear();
    }
    
    public void clear()
    {        
        // Each list value is emptied in place before the map itself is cleared.
        Iterator<Object> it=values().iterator();
        Object o;
        while (it.hasNext())
            if ((o=it.next()) instanceof Vector)
                ((Vector<?>)o).clear();
        // Dropping the overflow set keeps it in step with the now empty map; the next list to
        // reach the threshold rebuilds it.
        overflowIndex=null;
        super.clear();
    }

    public boolean isOwnedBy(Object owner)
    {
        // An index whose owner is null, as after reset, belongs to nobody, even when null is
        // passed in.
        return (this.owner!=null && this.owner.equals(owner));
    }

    public int getCount()
    {
        return count;
    }
    
    /**
     * Largest list size still checked for duplicates with a linear contains scan; a longer list
     * relies on overflowIndex instead.
     */
    private static final int LIST_THRESHOLD=10;    

    /**
     * Stores element under key unless that pair is already present, and returns true only when
     * something was stored. A key's value only moves one way: absent, then a single node, then an
     * ObjectList that only grows.
     */
    public boolean addElement(Object key, ElementNode element)
    {
        // A null key is never stored, so callers may pass key arrays or query results that contain
        // nulls.
        if (key==null) return false;
        
        Object value;
        value=get(key);
        if (value==null)
        {
            put(key, element);
            count++;
        }
        else if (value instanceof ElementNode)
        {
            // The same element again under this key changes nothing, and count stays as it was.
            if (element.equals(value)) return false;

            // For the second distinct element, the single node is replaced by a list that holds
            // the old node first, so getFirst keeps returning the earliest element.
            ObjectList list=new ObjectList();
            list.add(value); list.add(element);
            put(key, list);
            count++;
        }        
        else 
        {
            ObjectList list=(ObjectList)value;
            int size=list.size();
            if (size<=LIST_THRESHOLD)
            {
                if (list.contains(element)) return false;
                // Trace with a threshold of 10: a list of 10 receives an 11th element, so all 10
                // existing pairs plus the new one are entered here. From size 11 onward only the
                // else branch below runs, and containsElement switches to the same set at the same
                // size.
                if (size==LIST_THRESHOLD)
                {         
                    // getElements gives the backing array; only indices below size are read,
                    // walking from 9 down to 0.
                    Object[] elements=list.getElements();
                    while (--size>=0)
                    {
                        // The overflow set is created lazily, on the first list that reaches the
                        // threshold.
                        if (overflowIndex==null) overflowIndex=new HashMap<IndexKey, Object>();                          
                        overflowIndex.put(new IndexKey((ElementNode)elements[size], key), null);
                    }
                    if (overflowIndex==null) overflowIndex=new HashMap<IndexKey, Object>();                          
                    overflowIndex.put(new IndexKey(element, key), null);
                }
            }
            else 
            {
                // The shared scratchKey is reused to probe without allocating; this branch relies
                // on overflowIndex having been filled when the list passed the threshold.
                scratchKey.assign(element, key);
                if (overflowIndex.containsKey(scratchKey))
                    return false;
                // A copy is stored because scratchKey is reassigned on every later probe. Storing
                // it directly would change a key already inside the HashMap and break lookups of
                // that entry.
                overflowIndex.put((IndexKey)scratchKey.clone(), null);
            }

            // Both list branches reach this point only after their duplicate checks have passed.
            list.add(element);
            count++;
        }
        return true;
    }
    
    /**
     * Static, so every ElementIndex instance shares it; its fields hold whichever pair was probed
     * last.
     */
    static IndexKey scratchKey=new IndexKey();


    /**
     * Adds one element under each key and returns how many pairs were new. Null keys, repeated
     * keys and pairs already present add nothing; for example, keys {a, null, a} on an empty index
     * give 1.
     */
    public int addToKeys(Object[] keys, ElementNode element)
    {
        if (keys==null) return 0;
        int oldCount=count;

        int index=keys.length;
        while (--index>=0)
            addElement(keys[index], element);

        return count-oldCount;
    }

    /**
     * Counterpart of addToKeys for a Vector of keys; a null vector adds nothing.
     */
    private void addVectorElements(Vector<?> vector, ElementNode element)
    {
        if (vector!=null)
        {
            int index=vector.size();
            while(--index>=0)
                addElement(vector.get(index), element);
        }
    }

    /**
     * Stores under one key every ElementNode yielded by an Enumeration, or a lone ElementNode.
     * Other items, other collection types and null are ignored.
     */
    private void addEnumerated(Object key, Object collection)
    {
        if (collection instanceof Enumeration)
        {
            java.util.Enumeration<?> en=(Enumeration<?>)collection;
            while (en.hasMoreElements())
            {
                Object o=en.nextElement();
                if (o instanceof ElementNode) addElement(key, (ElementNode)o);
            }
        }
        else if (collection instanceof ElementNode)
            addElement(key, (ElementNode)collection);
    }


    /**
     * Fan-out form of addEnumerated: each ElementNode in the collection goes under every key of
     * the array.
     */
    private void addEnumeratedToKeys(Object[] keys, Object collection)
    {
        if (collection instanceof Enumeration)
        {
            Enumeration<?> en=(Enumeration<?>)collection;
            while (en.hasMoreElements())
            {
                Object o=en.nextElement();
                if (o instanceof ElementNode) addToKeys(keys, (ElementNode)o);
            }
        }
        else if (collection instanceof ElementNode)
            addToKeys(keys, (ElementNode)collection);
    }

    /**
     * Vector-of-keys form of addEnumeratedToKeys; a null key vector adds nothing.
     */
    private void addEnumeratedToVector(Vector<?> keys, Object collection)
    {
        if (collection instanceof Enumeration)
        {
            Enumeration<?> en=(Enumeration<?>)collection;
            while (en.hasMoreElements())
            {
                Object o=en.nextElement();
                if (o instanceof ElementNode) addVectorElements(keys, (ElementNode)o);
            }
        }
        else if (collection instanceof ElementNode)
            addVectorElements(keys, (ElementNode)collection);
    }

    /**
     * Stores the enumerated ElementNode items under key and returns the number of new pairs. A
     * null key or a null enumeration returns 0, and items that are not ElementNode are skipped.
     */
    @SuppressWarnings("unchecked")
    public int addForKey(Object key, Enumeration<?> elements)
    {
        int oldCount=count;
        if (elements!=null && key!=null)
        {
            while (elements.hasMoreElements())
            {
                Object o=elements.nextElement();
                if (o instanceof ElementNode) addElement(key, (ElementNode)o);
            }
        }
        return count-oldCount;
    }

    /**
     * Evaluates query once per element, with that element as context, and indexes the element
     * under the resulting key, key array or key Vector; returns the number of new pairs.
     */
    public int addMatching(QueryContext context, Enumeration<ElementNode> elements, FlexQuery query)
    throws FlexQueryException
    {
        int oldCount=count;
        
        // Returning before beginScopeWithState means no scope is opened and none has to be ended.
        // The check also guarantees that the do-while loops below start on a non-empty
        // enumeration.
        if (query==null || !elements.hasMoreElements()) 
            return 0;
        
        context.beginScopeWithState();
        ExecutionContext execContext=context.executionContext;
        
        try
        {
        // The declared result type picks a branch once, so the loops can cast without testing each
        // result. If the type is neither an array nor a Vector, the last branch inspects each
        // result at runtime.
        Class<?> resultType=query.getResultType();
        if (QueryConstants.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType))
        {
            Object[] keys;
            ElementNode element;
            do
            {
                element=elements.nextElement();
                context.setContextElement(element);
                // A null array result adds nothing, since addToKeys ignores null.
                keys=(Object[])execContext.evaluateQuery(query);
                addToKeys(keys, element);
            }
            while (elements.hasMoreElements());
        }
        else if (QueryConstants.VECTOR_CLASS.isAssignableFrom(resultType))
        {
            Vector<?> keys;
            ElementNode element;
            do
            {
                element=elements.nextElement();
                context.setContextElement(element);
                keys=(Vector<?>)execContext.evaluateQuery(query);
                addVectorElements(keys, element);
            }
            while (elements.hasMoreElements());
        }
        else
        {
            Object keyObject;
            ElementNode element;
            do
            {
                element=elements.nextElement();
                context.setContextElement(element);
                keyObject=execContext.evaluateQuery(query);

                // A null result falls through to addElement, which rejects a null key.
                if (keyObject instanceof Object[])
                    addToKeys((Object[])keyObject, element);
                else if (keyObject instanceof Vector)
                    addVectorElements((Vector<?>)keyObject, element);
                else
                    addElement(keyObject, element);
            }
            while (elements.hasMoreElements());
        }
        }
        finally
        {
            // Runs even when a query throws, so the scope opened above is always closed.
            context.endScope();
        }
        
        return count-oldCount;
    }


    /**
     * For each source element, keysQuery gives the key or keys, and elementsQuery, evaluated with
     * the same context element, gives the elements to store under them. The stored elements need
     * not include the source element itself.
     */
    public int addMatchingKeyed(
        QueryContext context, 
        Enumeration<ElementNode> elements, 
        FlexQuery keysQuery, 
        FlexQuery elementsQuery)
    throws FlexQueryException    
    {
        try
        {
            // elementsQuery must yield an Enumeration or a GOMElement. A failure is relabelled and
            // thrown before any scope is opened or any element is consumed.
            QueryTypes.checkResultTypeOneOf(elementsQuery, QueryConstants.ENUMERATION_CLASS, GOMElement.CLASS);
        }
        catch (FlexQueryException e)
        {
            e.label="Invalid element(s) expression";
            throw e;
        }
        
        int oldCount=count;
        
        // This early return opens no scope; the do-while loops below rely on at least one element
        // remaining.
        if (keysQuery==null || !elements.hasMoreElements()) return 0;
        context.beginScopeWithState();
        
        ExecutionContext execContext=context.executionContext;
        
        try
        {
        Class<?> resultType=keysQuery.getResultType();
        if (QueryConstants.OBJECT_ARRAY_CLASS.isAssignableFrom(resultType))
        {
            Object[] keys;
            do
            {
                context.setContextElement(elements.nextElement());
                keys=(Object[])execContext.evaluateQuery(keysQuery);
                // Both queries run for each source element even when the key array is null; in
                // that case the elements are simply not stored.
                addEnumeratedToKeys(keys, execContext.evaluateQuery(elementsQuery));
            }
            while (elements.hasMoreElements());
        }
        else if (QueryConstants.VECTOR_CLASS.isAssignableFrom(resultType))
        {
            Vector<?> keys;
            do
            {       
                context.setContextElement(elements.nextElement());
                keys=(Vector<?>)execContext.evaluateQuery(keysQuery);
                addEnumeratedToVector(keys, execContext.evaluateQuery(elementsQuery));
            }
            while (elements.hasMoreElements());
        }
        else
        {
            Object keyValue;
            do
            {
                context.setContextElement(elements.nextElement());
                keyValue=execContext.evaluateQuery(keysQuery);
                // In this branch a null key skips evaluating elementsQuery altogether.
                if (keyValue!=null)
                {
                    Object resultObject=execContext.evaluateQuery(elementsQuery);
                    if (keyValue instanceof Object[])
                        addEnumeratedToKeys((Object[])keyValue, resultObject);
                    else if (keyValue instanceof Vector)
                        addEnumeratedToVector((Vector<?>)keyValue, resultObject);
                    else
                        addEnumerated(keyValue, resultObject);
                }
            }
            while (elements.hasMoreElements());
        }
        
        }
        finally
        {
            context.endScope();
        }
        return count-oldCount;
    }

    /**
     * Resolves keysExpr through the execution context and delegates to addMatching. Only
     * resolution errors get the key label here; evaluation errors pass through with whatever label
     * addMatching leaves.
     */
    public int addMatchingExpr(QueryContext context, Enumeration<ElementNode> elements, String keysExpr)
    throws FlexQueryException
    {
        FlexQuery resultQuery;
        try
        { resultQuery=context.executionContext.resolve(keysExpr); }        
        catch (FlexQueryException e)
        {
            e.label="Invalid key(s) expression";
            throw e;
        }
                
        return addMatching(context, elements, resultQuery);   
    }
    
    /**
     * Returns the single node, or the earliest element of a list, which addElement keeps at
     * position 0; returns null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public GOMElement getFirst(Object key)
    {
        Object value=get(key);
        if (value==null) return null;
        else if (value instanceof ElementNode)
            return (ElementNode)value;
        else
            return (ElementNode)((Vector<GOMElement>)value).firstElement();
    }

    /**
     * Gives an empty enumeration for an absent key, a one-item enumeration for a single node, and
     * otherwise the list's own elements enumeration.
     */
    @SuppressWarnings("unchecked")
    public Enumeration<?> elementsFor(Object key)
    {
        Object value=get(key);
        if (value==null) return ArrayUtil.EMPTY_ENUMERATION;
        
        java.util.Enumeration<?> en;
        if (value instanceof GOMElement)
        {
            en=new SingleElementEnumeration(value);
        }
        else
        {
            // Vector.elements reads the live list, so elements added under this key while it is
            // consumed can appear in it.
            en=((Vector<?>)value).elements();
        }
        return en;
    }
    
    /**
     * Collects each distinct element once into a new Vector, in the order first met while
     * iterating the map's values.
     */
    @SuppressWarnings("unchecked")
    public Enumeration<ElementNode> allElements()
    {
        Vector<ElementNode> vector=new Vector<ElementNode>();
        Iterator<Object> it=values().iterator();
        
        ElementNode element;
        // Pooled buffer used as a seen-set; it is handed back with releaseBuffer before the method
        // returns.
        SortableMap set=GenerationSession.obtainBuffer();
        Object o;
        Object[] items;
        ObjectList list;
        // This local count shadows the field, so the pair total is not touched here.
        int i, count;
        while (it.hasNext())
        {
            if ((o=it.next()) instanceof GOMElement)
            {
                // An element stored under several keys is added only the first time it is met.
                if (!set.containsKey(element=(ElementNode)o))
                { vector.add(element); set.put(element, null); }
            }
            else
            {
                count=(list=(ObjectList)o).size();
                items=list.getElements();
                for (i=0; i<count; ++i)
                    if (!set.containsKey(element=(ElementNode)items[i]))
                    {
                        vector.add(element);
                        set.put(element, null);
                    }
            }
        }
        GenerationSession.releaseBuffer(set);
        return vector.elements();
    }
    
    public Enumeration<?> keyEnumeration()
    {
        // Wraps the live key-set iterator in the Enumeration form the other accessors return.
        return new IteratorEnumeration(keySet().iterator());
    }

    /**
     * Returns the first element matching criteria
     */
    public GOMElement getFiltered(QueryContext context, Object key, FlexQuery query)
    throws GeneratorException, FlexQueryException
    {
        // With no filter, the first element of the key is returned and no scope is opened.
        if (query==null) 
            return getFirst(key);
        
        GOMElement firstElement=null;
        context.beginScopeWithState();
        try
        {
            // Placed inside the try so that a filter whose type is not boolean is also relabelled,
            // and the scope is still closed.
            QueryTypes.checkResultType(query, QueryConstants.BOOLEAN_CLASS);
            Object value=get(key);
            if (value!=null)
            {
                ExecutionContext execContext=context.executionContext;
                if (value instanceof GOMElement)
                {
                    ElementNode element=(ElementNode)value;
                    context.setContextElement(element);
                    if (execContext.test(query))
                        firstElement=element;
                }
                else
                {
                    // iterate over list
                    ObjectList list=(ObjectList)value;
                    Object[] items=list.getElements();
                    ElementNode element;
                    int i, count=list.size();
                    
                    // Elements are tested in list order and the loop stops at the first match, so
                    // later elements are never evaluated; null is returned if none passes.
                    for (i=0; i<count; ++i)
                    {
                        element=(ElementNode)items[i];
                        context.setContextElement(element);
                        if (execContext.test(query))
                        {
                            firstElement=element;
                            break;
                        }
                    }
                }
            }
        }
        catch (FlexQueryException e)
        {
            e.label="at Filter Expression";
            throw e;
        }
        finally
        {
            context.endScope();
        }
        return firstElement;
    }

    /**
     * returns Enumeration of elements matching criteria
     */
    @SuppressWarnings("unchecked")
    public Enumeration<?> elementsFiltered(QueryContext context, Object key, FlexQuery query)
    throws GeneratorException, FlexQueryException
    {
        // With no filter, the unfiltered enumeration is returned and no scope is opened.
        if (query==null) return elementsFor(key);
        Enumeration<?> resultEnum=ArrayUtil.EMPTY_ENUMERATION;
        
        context.beginScopeWithState();
        try
        {
            QueryTypes.checkResultType(query, QueryConstants.BOOLEAN_CLASS);
            Object value=get(key);
            if (value!=null)
            {
                ExecutionContext execContext=context.executionContext;
                if (value instanceof ElementNode)
                {
                    ElementNode element=(ElementNode)value;
                    context.setContextElement(element);
                    if (execContext.test(query))
                        resultEnum=new SingleElementEnumeration(value);
                }
                else
                {                    
                    // iterate over list
                    ObjectList list=(ObjectList)value;
                    Object[] items=list.getElements();
                    ElementNode element;
                    int i, j, count=list.size();
                    
                    // Sized for the worst case, with only the first j slots exposed. For example,
                    // a list of 5 with 2 passing yields an array of 5 that enumerates 2.
                    ElementNode[] filteredElements=new ElementNode[count];
                    j=0;
                    for (i=0; i<count; ++i)
                    {
                        element=(ElementNode)items[i];
                        context.setContextElement(element);
                        if (execContext.test(query))
                            filteredElements[j++]=element;                            
                    }
                    resultEnum=new ArrayEnumeration(filteredElements, j);
                }
            }
        }
        catch (FlexQueryException e)
        {
            e.label="at Filter Expression";
            throw e;
        }
        finally
        {
            context.endScope();
        }
        return resultEnum;
    }
    
    /**
     * Returns enumeration of elements matching criteria, removing duplicates.
     */
    public Enumeration<?> elementsForKeysFiltered(QueryContext context, Object[] keys, FlexQuery elementFilter)
    throws GeneratorException, FlexQueryException
    {
        // A null key array returns at once, before any buffer is taken.
        if (keys==null) return ArrayUtil.EMPTY_ENUMERATION;
        
        Vector<ElementNode> resultVector=new Vector<ElementNode>();
        // One seen-set serves all the keys, so an element stored under two of them appears once,
        // at its first position.
        SortableMap set=GenerationSession.obtainBuffer();
        
        // Without a filter no scope is opened; elements are only collected.
        if (elementFilter==null)
        {
            for (int i=0; i<keys.length; ++i)
            {
                Object value=get(keys[i]);    
                if (value!=null)
                {
                    ElementNode element;
                    if (value instanceof GOMElement)
                    {
                        if (!set.containsKey(element=(ElementNode)value))
                        { resultVector.add(element); set.put(element, null); }
                    }
                    else
                    {
                        ObjectList list=(ObjectList)value;
                        Object[] items=list.getElements();
                        int count=list.size();
                        for (int j=0; j<count; ++j)
                            if (!set.containsKey(element=(ElementNode)items[j]))
                            { resultVector.add(element); set.put(element, null); }
                    }
                }
            }
        }
        else
        {
            context.beginScopeWithState();
            try
            {
                QueryTypes.checkResultType(elementFilter, QueryConstants.BOOLEAN_CLASS);
                ExecutionContext execContext=context.executionContext;
                
                for (int i=0; i<keys.length; ++i)
                {
                    Object value=get(keys[i]);    
                    if (value!=null)
                    {
                        ElementNode element;
                        if (value instanceof GOMElement)
                        {
                            if (!set.containsKey(element=(ElementNode)value))
                            {
                                context.setContextElement(element);
                                if (execContext.test(elementFilter))
                                    resultVector.add(element); 
                                // The element is recorded as seen even when it fails the filter,
                                // so reaching it through a later key does not test it a second
                                // time.
                                set.put(element, null);
                            }
                        }
                        else
                        {
                            ObjectList list=(ObjectList)value;
                            Object[] items=list.getElements();
                            int count=list.size();
                            for (int j=0; j<count; ++j)
                                if (!set.containsKey(element=(ElementNode)items[j]))
                                { 
                                    context.setContextElement(element);
                                    if (execContext.test(elementFilter))
                                        resultVector.add(element); 
                                    set.put(element, null); 
                                }
                        }
                    }
                }
            }
            catch (FlexQueryException e)
            {
                e.label="at Filter Expression";
                throw e;
            }
            finally
            {
                context.endScope();
            }
        }
        
        GenerationSession.releaseBuffer(set);
        return resultVector.elements();
    }

    /**
     * Returns the number of stored pairs under key without reading context: 0 for an absent key, 1
     * for a single node, the list size otherwise.
     */
    public int countFor(QueryContext context, Object key)
    {
        Object value=get(key);
        if (value==null) return 0;
        else if (value instanceof GOMElement)
            return 1;
        else
            return ((Vector<?>)value).size();
    }
    
    /**
     * Returns count of elements matching criteria, with optional "distinct" criteria.
     */
    public int countUnique(QueryContext context, Object key, FlexQuery elementFilter, FlexQuery distinctExpr)
    throws GeneratorException, FlexQueryException
    {
        int matching=0;
        if (elementFilter!=null)
        {
            context.beginScopeWithState();
            try
            {
                QueryTypes.checkResultType(elementFilter, QueryConstants.BOOLEAN_CLASS);
                Object value=get(key);    
                if (value!=null)
                {
                    ExecutionContext execContext=context.executionContext;
                    if (value instanceof ElementNode)
                    {
                        // A lone element counts as 1 if it passes the filter; distinctExpr is not
                        // evaluated for it.
                        context.setContextElement((ElementNode)value);
                        if (execContext.test(elementFilter))
                            matching=1;
                    }
                    else
                    {
                        ObjectList list=(ObjectList)value;
                        Object[] items=list.getElements();
                        // With distinctExpr, passing elements are counted once per distinct value
                        // of that expression. For example, five passing elements whose values are
                        // x, y, x, z, y count 3.
                        if (distinctExpr!=null)
                        {
                            SortableMap set=GenerationSession.obtainBuffer();
                    
                            Object keyValue;
                            int i=list.size();
    
                            // The list is walked from last to first; the order does not change the
                            // resulting count.
                            while (--i>=0)
                            {
                                context.setContextElement((ElementNode)items[i]);                    
                                if (execContext.test(elementFilter))
                                {
                                    keyValue=execContext.evaluateQuery(distinctExpr);
                                    if (!set.containsKey(keyValue))
                                    { set.put(keyValue, null); matching++; }
                                }
                            }
                            GenerationSession.releaseBuffer(set);
                        }
                        else
                        {
                            int i=list.size();
                            while (--i>=0)
                            {
                                context.setContextElement((ElementNode)items[i]);                    
                                if (execContext.test(elementFilter)) 
                                    matching++;
                            }
                        }
                    }
                }
            }
            catch (FlexQueryException e)
            {
                // The query recorded on the exception decides which label the caller sees.
                e.label=(e.query==elementFilter)?"at Filter Expression":"at Unique Key Expression";
                throw e; 
            }
            finally
            {
                context.endScope();
            }
        }
        else 
        {
            // With no filter, a scope is opened only when a distinct expression has to be
            // evaluated over a list.
            Object value=get(key);
            if (value!=null)
            {
                if (value instanceof ElementNode)
                    matching=1;
                else
                {
                    ObjectList list=(ObjectList)value;
                    if (distinctExpr!=null)
                    {
                        context.beginScopeWithState();
                        SortableMap set=GenerationSession.obtainBuffer();
                        ExecutionContext execContext=context.executionContext;
                        Object[] items;
                        Object keyValue;
                        try
                        {
                            items=list.getElements();
                            int i=list.size();
                            while (--i>=0)
                            {
                                context.setContextElement((ElementNode)items[i]);
                                keyValue=execContext.evaluateQuery(distinctExpr);
                                if (!set.containsKey(keyValue))
                                { set.put(keyValue, null); matching++; }
                            }
                        }
                        catch (FlexQueryException e)
                        {
                            e.label="at Unique Key Expression";                        
                            throw e;
                        }
                        finally
                        {
                            context.endScope();
                        }
                        GenerationSession.releaseBuffer(set);
                    }
                    else
                        matching=list.size();
                }
            }
        }
        return matching;
    }
    
    /**
     * Returns count of distinct elements for the given keys matching criteria.
     */
    public int countForKeysFiltered(QueryContext context, Object[] keys, FlexQuery elementFilter)
    throws GeneratorException, FlexQueryException
    {
        int matching=0;
        // A null key array returns 0 before a buffer is taken.
        if (keys==null) return 0;
        
        // One seen-set serves both branches and is released before the return.
        SortableMap set=GenerationSession.obtainBuffer();
        
        if (elementFilter!=null)
        {
            context.beginScopeWithState();
            try
            {
                QueryTypes.checkResultType(elementFilter, QueryConstants.BOOLEAN_CLASS);
                ExecutionContext execContext=context.executionContext;
                
                int i, j, count;
                ElementNode element;
                Object value;                
                for (i=keys.length; --i>=0;)
                {
                    value=get(keys[i]);    
                    if (value!=null)
                    {
                        if (value instanceof ElementNode)
                        {
                            if (!set.containsKey(element=(ElementNode)value))
                            {
                                context.setContextElement(element);
                                if (execContext.test(elementFilter))
                                    matching++;
                                // The element is marked seen whether or not it passes, so each
                                // distinct element is tested and counted at most once across all
                                // keys.
                                set.put(element, null);
                            }
                        }
                        else
                        {
                            ObjectList list=(ObjectList)value;
                            Object[] items=list.getElements();
                            j=count=list.size();
                            while (--j>=0)
                            {
                                if (!set.containsKey(element=(ElementNode)items[j]))
                                { 
                                    context.setContextElement(element);
                                    if (execContext.test(elementFilter))
                                        matching++;
                                    set.put(element, null); 
                                }
                            }
                        }
                    }
                }
            }
            catch (FlexQueryException e)
            {
                e.label="at Filter Expression";
                throw e;
            }
            finally
            {
                context.endScope();
            }
        }
        else
        {
            int i, j;
            Object value;
            ElementNode element;
            for (i=keys.length; --i>=0;)
            {
                value=get(keys[i]);                    
                if (value!=null)
                {                
                    if (value instanceof GOMElement)
                    {
                        if (!set.containsKey(element=(ElementNode)value))
                            set.put(element, null);
                    }
                    else
                    {
                        ObjectList list=(ObjectList)value;
                        Object[] items=list.getElements();
                        j=list.size();
                        
                        while (--j>=0)
                        {
                            if (!set.containsKey(element=(ElementNode)items[j]))
                                set.put(element, null);
                        }
                    }
                }
            }
            // Without a filter, the result is just the number of distinct elements found under the
            // given keys.
            matching=set.size();
        }
        GenerationSession.releaseBuffer(set);
        return matching;
    }
    
    /**
     * Returns the number of distinct elements held in this index
     */
    public int distinctCount()
    {
        // Unlike getCount, which counts pairs: an element stored under keys a and b adds 2 there
        // but counts 1 here.
        Iterator<Object> it=values().iterator();
        SortableMap set=GenerationSession.obtainBuffer();
        
        Object value;
        ElementNode element;
        while (it.hasNext())
        {
            if ((value=it.next()) instanceof GOMElement)
            {
                if (!set.containsKey(element=(ElementNode)value))
                    set.put(element, null);
            }
            else
            {
                ObjectList list=(ObjectList)value;
                Object[] items=list.getElements();
                int j=list.size();

                while (--j>=0)
                    if (!set.containsKey(element=(ElementNode)items[j]))
                        set.put(element, null);
            }
        }
        
        int count=set.size();
        GenerationSession.releaseBuffer(set);
        return count;
    }
            
    /**
     * Uses the same size rule as addElement: a linear search for lists of up to LIST_THRESHOLD
     * entries, and the overflow set beyond that. A null key returns false.
     */
    public boolean containsElement(Object key, ElementNode element)
    {
        if (key==null) return false;        
        
        Object value=get(key);
        if (value==null) 
            return false;
        
        if (value instanceof ElementNode)
            return element.equals(value);
        
        Vector<?> vector=(Vector<?>)value;
        if (vector.size()<=LIST_THRESHOLD)
            return vector.contains(element);
        
        // The probe reassigns the shared scratchKey but is never stored, so nothing inside the set
        // changes.
        scratchKey.assign(element, key);
        return overflowIndex.containsKey(scratchKey);
    }
    
    public boolean hasKey(Object key)
    {
        // A plain key test; no element or filter is looked at.
        return containsKey(key);
    }

    /**
     * Returns true if at least one element exists matching criteria.
     */
    public boolean existsFiltered(QueryContext context, Object key, FlexQuery query)
    throws GeneratorException, FlexQueryException
    {
        // With no filter this reduces to a key test, and no scope is opened.
        if (query==null) return containsKey(key);
        
        boolean exists=false;
        context.beginScopeWithState();
        // The labelled block lets the list loop leave at the first match; the finally still calls
        // endScope on that exit.
        search:
        {
            try
            {
                Object value=get(key);
                if (value!=null)
                {
                    ExecutionContext execContext=context.executionContext;
                    if (value instanceof ElementNode)
                    {
                        context.setContextElement((ElementNode)value);
                        if (execContext.test(query))
                            exists=true;
                    }
                    else
                    {
                        // iterate over list
                        ObjectList list=(ObjectList)value;
                        Object[] items=list.getElements();
                        
                        int i=list.size();
                        while(--i>=0)
                        {
                            context.setContextElement((ElementNode)items[i]);
                            if (execContext.test(query))
                            { exists=true; break search; }
                        }
                    }
                }
            }
            catch (FlexQueryException e)
            {
                e.label="at Filter Expression";
                throw e;
            }
            finally
            {
                context.endScope();
            }
        }
        return exists;
    }

    /**
     * Returns true as soon as one key is present, scanning from the last key; a null array returns
     * false.
     */
    public boolean containsAnyKey(Object[] keys)
    {
        if (keys==null) return false;
        
        int index=keys.length;
        while (--index>=0)
            if (containsKey(keys[index]))
                return true;
        return false;
    }

    /**
     * Reports whether any element under the keys passes the filter, testing keys from last to
     * first and each list from its end. Without a filter it behaves like containsAnyKey and opens
     * no scope.
     */
    public boolean existsForKeysFiltered(QueryContext context, Object[] keys, FlexQuery query) 
    throws GeneratorException, FlexQueryException
    {
        if (keys==null) return false;
        
        if (query==null)
        {
            int index=keys.length;
            while (--index>=0)
                if (containsKey(keys[index]))
                    return true;
            return false;
        }
        
        boolean exists=false;
        context.beginScopeWithState();
        try
        {
            ExecutionContext execContext=context.executionContext;
            int index;
            Object value;
            int count, i;
            ObjectList list;
            
            for (index=keys.length; --index>=0;)
            {
                value=get(keys[index]);
                if (value!=null)
                {
                    if (value instanceof ElementNode)
                    {
                        context.setContextElement((ElementNode)value);
                        if (execContext.test(query))
                        { exists=true; break; }
                    }
                    else
                    {
                        // iterate over list
                        list=(ObjectList)value;
                        Object[] items=list.getElements();
                        count=list.size(); 
                        // This break leaves only the list loop. exists is never reset afterwards,
                        // so a true result stands whatever later keys give.
                        for (i=count; --i>=0;)
                        {
                            context.setContextElement((ElementNode)items[i]);
                            if (execContext.test(query))
                            { exists=true; break; }
                        }
                    }
                }
            }
        }
        catch (FlexQueryException e)
        {
            e.label="at Filter Expression";
            throw e;
        }
        finally
        {
            context.endScope();
        }
        return exists;
    }

    /**
     * Pairs an element with the key it is stored under, so that one overflow set can serve every
     * key.
     */
    static final class IndexKey
    {
        private ElementNode element;
        private Object key;
        private int hash;
        /**
         * The no-argument form leaves both fields null and hash at 0; it must be assigned before
         * it is used in a map.
         */
        IndexKey() { }
        IndexKey(ElementNode element, Object key)
        {
            this.element=element;
            this.key=key;
            // Example: an element hash of 2 and a key hash of 5 give 31*2+5 = 67. Both objects
            // must be non-null, and their hash codes must not change while the pair sits in the
            // set.
            hash=31*element.hashCode()+key.hashCode();
        }
        /**
         * Points this instance at a new pair; calling it on an instance already stored in a map
         * would corrupt that map.
         */
        void assign(ElementNode element, Object key)
        {
            this.element=element;
            this.key=key;
            hash=31*element.hashCode()+key.hashCode();
        }
        public Object clone()
        {
            // Copies the cached hash rather than recomputing it; element and key are shared with
            // the copy, not copied.
            IndexKey clone=new IndexKey();
            clone.element=element;
            clone.key=key;
            clone.hash=hash;
            return clone;
        }
        void release()
        {
            // Drops the references to the element and key; hash keeps its old value.
            element=null;
            key=null;
        }
        
        public int hashCode()
        {
            return hash;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof IndexKey)) return false;

            IndexKey ikey=(IndexKey)obj;
            
            // Pairs with unequal hashes can never be equal, so this rejects most mismatches before
            // calling equals.
            if (hash!=ikey.hash) return false;
            return (element.equals(ikey.element) && key.equals(ikey.key));
        }
    }
}
