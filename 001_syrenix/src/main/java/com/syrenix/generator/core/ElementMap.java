package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.parser.TypeNames;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectArrayEnumeration;
import com.syrenix.ui.SingleElementEnumeration;
import com.syrenix.ui.SortableMap;
import com.syrenix.ui.SortableVector;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * ElementMap is a map that stores, for each key, either a single element or a
 * vector of elements.
 */
public final class ElementMap extends HashMap {
  /**
   * One instance shared by all its users, so an element added to it is seen by every holder of
   * EMPTY. Each value in the map is either a single GOMElementImpl or a SortableVector of two or
   * more distinct elements, and the read methods handle only these two shapes.
   */
  static final ElementMap EMPTY = new ElementMap();
  /**
   * Counts successful additions, not distinct elements. One element stored under three keys adds
   * 3, and a rejected duplicate adds 0. countAll gives the distinct count.
   */
  private int count = 0; // incremental count of elements in the map

  // Holds (element, key) pairs once a key has collected more than 10
  // elements, so that duplicate checks for that key don't need to search
  // the vector linearly.
  private HashMap overflow = null;

  /**
   * Creates an empty ElementMap.
   */
  ElementMap() {
  }

  /**
   * Returns the count of elements that have been added to this map.
   */
  public int getCount() {
    return count;
  }

  /**
   * Adds an element for the particular key. If there is already an element for
   * that key:
   * - If it is the same element, then we don't add it again.
   * - It's a different element, then we create a vector to put both the
   * element and any new ones
   * - It's a vector, then we check to see if the element is not already in the
   * vector.
   * @param key the key under which the element will be added
   * @param elem the element to add
   * @return true if the element was added, false if no action occurred because
   *         of a null key or an element being added twice.
   */
  public boolean addElement(Object key, GOMElementImpl elem) {
    // A null key is rejected before any lookup, so nothing is ever stored under null.
    if (key == null)
      return false;
    Object old = super.get(key);

    if (old == null) {
      // nothing existing for this key
      super.put(key, elem);
      count++; // had nothing, added one, now 1 > 0
    }
    else if (old instanceof GOMElementImpl) {
      // one element existing
      if (elem.equals(old))
        return false;
      else {
        // A key switches from a single element to a vector when its second distinct element
        // arrives. The vector keeps insertion order, which getFirst and getFiltered depend on.
        SortableVector sv = new SortableVector();
        sv.add(old);
        sv.add(elem);
        super.put(key, sv);
        count++; // had 1, added one, now 2 > 1
      }
    }
    else {
      // we have a vector
      SortableVector sv = (SortableVector) old;
      // max is the vector size before elem is added.
      int max = sv.size();

      // Sizes 2 to 10 are checked with a linear contains. When the 11th element arrives (max ==
      // 10), the ten existing entries and the new one are copied into overflow. From then on,
      // every check for this key goes through overflow.
      if (max <= 10) { // until 10 search linearly, more than that switch to
                       // using the overflow map
        if (sv.contains(elem))
          return false;
        else if (max == 10) {
          // 11th element, so we must have the overflow map
          Object[] prevElements = sv.getElementData();
          // One overflow map serves every key. The key inside each PairKey keeps one key's entries
          // apart from another's.
          if (overflow == null)
            overflow = new HashMap();
          // Walks indices 9 down to 0. getElementData is the backing array, so only the first
          // size() slots hold elements.
          while (--max >= 0)
            overflow.put(new PairKey((GOMElementImpl) prevElements[max], key),
                null);
          overflow.put(new PairKey(elem, key), null);
        }
      }
      else {
        // Reuses the static sentinel so the lookup allocates nothing. The next lookup in any
        // ElementMap overwrites it.
        PairKey.sentinel.set(elem, key);
        if (overflow.containsKey(PairKey.sentinel))
          return false;
        // The stored key must be a separate copy. Storing the sentinel itself would let the next
        // set() change a key already in the table and break its hash.
        overflow.put(PairKey.sentinel.clone(), null); // put the clone instead
                                                      // of the sentinel itself!
      }

      // Reached both for sizes up to 10 and above 10; after passing the duplicate check, the
      // element joins the vector either way.
      sv.add(elem);
      count++;
    }

    return true;
  }

  /**
   * Adds an element for each of the keys specified, in the array.
   * @param keys the keys at which the element should be stored
   * @param elem the element to add
   * @return the count of element references stored; it may be different than
   *         the number of keys, if multiple entries for any key or a null key
   *         are involved.
   *         The actual number of elements might depend on other elements added
   *         under the same keys, before.
   */
  public int addElements(Object[] keys, GOMElementImpl elem) {
    // A null array adds nothing. Null entries inside the array are skipped by addElement.
    if (keys == null)
      return 0;
    int old_count = count;
    // Keys are visited from last to first. The order does not change the total that is returned.
    for (int i = keys.length; --i >= 0;) {
      addElement(keys[i], elem);
    }
    // Example: keys {a, b, a} on an empty map returns 2, since the second a is a duplicate.
    return count - old_count;
  }

  /**
   * Vector counterpart of addElements that returns no count. A null vector is ignored.
   */
  private void addVectorElements(Vector keys, GOMElementImpl elem) {
    if (keys != null) {
      for (int i = keys.size(); --i >= 0;) {
        addElement(keys.get(i), elem);
      }
    }
  }

  /**
   * This method adds elements to the hash map object with the specified key.
   * If content is an enumeration it adds each element to the map.
   * If content is simply an element, it adds it at the specified key.
   * @param key the key to use for adding the element(s)
   * @param content the element or an enumeration of elements
   */
  private void addFrom(Object key, Object content) {
    // Enumerated items that are not GOMElementImpl are skipped. Any other content type adds
    // nothing.
    if (content instanceof Enumeration) {
      Enumeration en = (Enumeration) content;
      while (en.hasMoreElements()) {
        Object obj = en.nextElement();
        if (obj instanceof GOMElementImpl)
          addElement(key, (GOMElementImpl) obj);
      }
    }
    else if (content instanceof GOMElementImpl)
      addElement(key, (GOMElementImpl) content);
  }

  /**
   * Each enumerated element is stored under every key in the array.
   */
  private void addArrayFrom(Object[] keys, Object content) {
    if (content instanceof Enumeration) {
      Enumeration en = (Enumeration) content;
      while (en.hasMoreElements()) {
        Object obj = en.nextElement();
        if (obj instanceof GOMElementImpl) {
          addElements(keys, (GOMElementImpl) obj);
        }
      }
    }
    else if (content instanceof GOMElementImpl) {
      addElements(keys, (GOMElementImpl) content);
    }
  }

  private void addVectorFrom(Vector keys, Object content) {
    if (content instanceof Enumeration) {
      Enumeration en = (Enumeration) content;
      while (en.hasMoreElements()) {
        Object obj = en.nextElement();
        if (obj instanceof GOMElementImpl) {
          addVectorElements(keys, (GOMElementImpl) obj);
        }
      }
    }
    else if (content instanceof GOMElementImpl) {
      addVectorElements(keys, (GOMElementImpl) content);
    }
  }

  /**
   * Adds elements to a key, based on an enumeration of all contained elements.
   * @param key the key at which each element should be stored
   * @param en the enumeration of element references to store
   * @return the count of element references stored; it may be different than
   *         the number of elements enumerated, if multiple entries for any key
   *         or a null key are involved.
   *         The actual number of elements might depend on other elements added
   *         under the same key, before.
   */
  public int addEnumeration(Object key, Enumeration en) {
    // Captured before the null checks; an early return reports 0 added either way.
    int old_count = count;
    if (en == null || key == null)
      return 0;

    while (en.hasMoreElements()) {
      Object obj = en.nextElement();
      if (obj instanceof GOMElementImpl)
        addElement(key, (GOMElementImpl) obj);
    }

    return count - old_count;
  }

  /**
   * Adds elements to the map, based on evaluating a query on each element of
   * an enumeration; the query result gives the key(s) under which the element
   * is stored.
   * @param ctx the generator context used for evaluating the filter
   * @param en the enumeration of elements to filter and use as keys for
   *          storing the @base@ element
   * @param filter the filter query
   * @return the number of elements added and stored into the map under some
   *         data key.
   * @throws FlexQueryException if an error occurs evaluating the flex query
   */
  public int addFiltered(GeneratorContextImpl ctx, Enumeration en,
      FlexQuery filter) throws FlexQueryException {
    int old_count = count;

    // en is dereferenced whenever filter is non-null, so it must not be null then. An empty en
    // adds nothing and opens no scope.
    if (filter != null && en.hasMoreElements()) {
      // Every element of en must be a GOMElementImpl, because each one is cast below.
      ctx.enterScope();
      QueryCompiler qe = ctx.queryEvaluator;
      Class returnType = filter.getResultType();

      // The declared return type selects a loop with a fixed cast. A null result adds nothing,
      // because addElements and addVectorElements accept null.
      if (QueryOptions.ARRAY_TYPE.isAssignableFrom(returnType)) {
        do {
          GOMElementImpl base = (GOMElementImpl) en.nextElement();
          // The current node is set before evaluating, because the filter computes the keys from
          // it.
          ctx.setCurrentNode(base);
          Object[] keys = (Object[]) qe.evaluate(filter);
          addElements(keys, base);
        } while (en.hasMoreElements());
      }
      else if (QueryOptions.VECTOR_TYPE.isAssignableFrom(returnType)) {
        do {
          GOMElementImpl base = (GOMElementImpl) en.nextElement();
          ctx.setCurrentNode(base);
          Vector keys = (Vector) qe.evaluate(filter);
          addVectorElements(keys, base);
        } while (en.hasMoreElements());
      }
      else {
        // The result shape is only known at run time, so it is checked per element. A null result
        // is dropped by addElement.
        do {
          GOMElementImpl base = (GOMElementImpl) en.nextElement();
          ctx.setCurrentNode(base);
          Object filterVal = qe.evaluate(filter);
          if (filterVal instanceof Object[])
            addElements((Object[]) filterVal, base);
          else if (filterVal instanceof Vector)
            addVectorElements((Vector) filterVal, base);
          else
            addElement(filterVal, base);
        } while (en.hasMoreElements());
      }

      ctx.endScope();
    }

    return count - old_count;
  }

  /**
   * Adds elements to the map, based on using a filter on each element of an
   * enumeration, as the filtering value and a value on the element, the
   * element(s) to store. Those whose value isn't null, are added to the map.
   * Effectively this method differs from @addFiltered(En, Flex)@ by the fact
   * that the resulting values of a different @elements@ expression are used as
   * the element(s) added to the map.
   * @param ctx the generator context used for evaluating the filter
   * @param en the enumeration of elements to filter and use as keys for
   *          storing the @base@ element
   * @param filter the filter query
   * @param elements the expression returning the element(s) to store in the
   *          map
   * @return the number of elements added and stored into the map under some
   *         data key.
   * @throws FlexQueryException if an error occurs evaluating the flex query
   */
  public int addFilteredBy(GeneratorContextImpl ctx, Enumeration en,
      FlexQuery filter, FlexQuery elements) throws FlexQueryException {
    // The elements expression is checked before anything is added. A bad expression fails with
    // nothing stored.
    try {
      TypeNames.checkReturnTypeEither(elements, QueryOptions.OBJECT_TYPE,
          GOMElement.CLASS);
    }
    catch (FlexQueryException e) {
      // Tags the error as coming from the elements expression rather than the filter.
      e.label = "Invalid element(s) expression";
      throw e;
    }

    int old_count = count;

    if (filter != null && en.hasMoreElements()) {
      ctx.enterScope();
      QueryCompiler qe = ctx.queryEvaluator;
      Class returnType = filter.getResultType();

      // Both expressions are evaluated with the same current node. The filter result gives the
      // keys and the elements result gives what is stored.
      if (QueryOptions.ARRAY_TYPE.isAssignableFrom(returnType)) {
        do {
          ctx.setCurrentNode((GOMElementImpl) en.nextElement());
          Object[] keys = (Object[]) qe.evaluate(filter);
          // Evaluated even when keys is null, in which case addArrayFrom stores nothing.
          Object values = qe.evaluate(elements);
          addArrayFrom(keys, values);
        } while (en.hasMoreElements());
      }
      else if (QueryOptions.VECTOR_TYPE.isAssignableFrom(returnType)) {
        do {
          ctx.setCurrentNode((GOMElementImpl) en.nextElement());
          Vector keys = (Vector) qe.evaluate(filter);
          Object values = qe.evaluate(elements);
          addVectorFrom(keys, values);
        } while (en.hasMoreElements());
      }
      else {
        do {
          ctx.setCurrentNode((GOMElementImpl) en.nextElement());
          Object filterVal = qe.evaluate(filter);
          // A null key skips evaluating the elements expression for this base element.
          if (filterVal != null) {
            Object values = qe.evaluate(elements);
            if (filterVal instanceof Object[])
              addArrayFrom((Object[]) filterVal, values);
            else if (filterVal instanceof Vector)
              addVectorFrom((Vector) filterVal, values);
            else
              addFrom(filterVal, values);
          }
        } while (en.hasMoreElements());
      }

      ctx.endScope();
    }

    return count - old_count;
  }

  /**
   * Adds elements to the map, based on evaluating an expression on each
   * element of an enumeration, as the storage key of the element.
   * @param ctx the generator context used for evaluating the filter
   * @param en the enumeration of elements to filter and use as keys for
   *          storing the @base@ element
   * @param keysExpr the expression that returns the key(s) under which to add
   *          the base element in this group
   * @return the number of elements added and stored into the map under some
   *         data key.
   * @throws FlexQueryException if an error occurs evaluating the flex query
   */
  public int addKeyed(GeneratorContextImpl ctx, Enumeration en,
      String keysExpr) throws FlexQueryException {
    FlexQuery keys;
    try {
      // Compiled on every call. A compile failure is tagged as a key expression error.
      keys = ctx.queryEvaluator.parseQuery(keysExpr);
    }
    catch (FlexQueryException e) {
      e.label = "Invalid key(s) expression";
      throw e;
    }
    // Follows the same rules as addFiltered, with the compiled expression as the filter.
    return addFiltered(ctx, en, keys);
  }

  /**
   * Returns the first element found for the specified key in the cache. This
   * is the first element of the vector if several exist for that key.
   * If no elements exist for the key, null is returned.
   */
  public GOMElement getFirst(Object key) {
    // A vector is created holding two elements, so firstElement returns the earliest one added.
    Object objectOrVector = super.get(key);
    if (objectOrVector == null)
      return null;
    else if (objectOrVector instanceof GOMElementImpl)
      return (GOMElementImpl) objectOrVector;
    else
      return (GOMElementImpl) ((Vector) objectOrVector).firstElement();
  }

  /**
   * Returns an enumeration of the elements found for the specified key.
   * If one element was added before, then a SingleElementEnumeration is used to
   * enumerate it. If multiple elements were added, then the vector enumeration
   * is used.
   */
  public Enumeration getElements(Object key) {
    Object objectOrVector = super.get(key);
    if (objectOrVector == null)
      return ArrayUtil.EMPTY_ENUMERATION;
    else if (objectOrVector instanceof GOMElement)
      return new SingleElementEnumeration(objectOrVector);
    else
      return ((Vector) objectOrVector).elements();
  }

  /**
   * Returns the first element from the cache for the specific key, that
   * satisfies a filter condition.
   * This may check all the elements for that key, or only the first if no
   * criteria are specified.
   * If no elements exist for that key, null is returned. If a filter is
   * specified it's executed in a new context, with the specified code node.
   * @param ctx the runtime context to use
   * @param key the key for the group of elements
   * @param filter the filter to apply to locate the element. If null the
   *          method sends back the first match for that key.
   */
  public GOMElement getFiltered(GeneratorContextImpl ctx, Object key,
      FlexQuery filter) throws GeneratorException, FlexQueryException {

    GOMElement result = null;

    // Without a filter, no scope is entered and no element is tested.
    if (filter != null) {
      ctx.enterScope();
      try {
        // Inside the try, so a type check failure also gets the filter location.
        TypeNames.checkReturnType(filter, QueryOptions.BOOLEAN_TYPE);
        Object objectOrVector = super.get(key);
        if (objectOrVector != null) {
          QueryCompiler qe = ctx.queryEvaluator;
          if (!(objectOrVector instanceof GOMElement)) {
            // go through the vector and find the first one for which true is
            // returned
            // iterating the array explicitly so we can see a context node
            // for each iteration!
            SortableVector vec = (SortableVector) objectOrVector;
            // Reads the backing array directly. Only indices below size() are valid.
            Object[] values = vec.getElementData();
            int i = 0;

            // Goes in insertion order and stops at the first match. result stays null if nothing
            // passes.
            for (int max = vec.size(); i < max; i++) {
              GOMElementImpl elem = (GOMElementImpl) values[i];
              ctx.setCurrentNode(elem);
              if (qe.test(filter)) {
                result = elem;
                break;
              }
            }
          }
          else {
            // return the element only if the filter evaluates to true
            GOMElementImpl elem = (GOMElementImpl) objectOrVector;
            ctx.setCurrentNode(elem);
            if (qe.test(filter))
              result = elem;
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }
      ctx.endScope();
    }
    else {
      result = getFirst(key);
    }

    return result;
  }

  /**
   * Returns an enumeration of the cached elements for the specific key, that
   * satisfy a filter condition.
   * If no elements exist for that key, an empty enumeration is returned. If a
   * filter is specified it's executed in a new context, with the specified code
   * node.
   * @param ctx the runtime context to use
   * @param key the key for the group of elements
   * @param filter the filter to apply to locate the element. If null the method
   *          sends back the all elements for the key.
   */
  public Enumeration elementsFiltered(GeneratorContextImpl ctx, Object key,
      FlexQuery filter) throws GeneratorException, FlexQueryException {

    Enumeration result;

    if (filter != null) {
      ctx.enterScope();
      try {
        TypeNames.checkReturnType(filter, QueryOptions.BOOLEAN_TYPE);
        result = ArrayUtil.EMPTY_ENUMERATION;
        Object elemOrVector = super.get(key);
        if (elemOrVector != null) {
          QueryCompiler qe = ctx.queryEvaluator;

          if (elemOrVector instanceof GOMElementImpl) {
            // add the element only if the filter evaluates to true
            ctx.setCurrentNode((GOMElementImpl) elemOrVector);
            if (qe.test(filter))
              result = new SingleElementEnumeration(elemOrVector);
          }
          else {
            // go through the vector and find all elements for which true is
            // returned
            // iterating the array explicitly so we can see a context node
            // for each iteration!
            SortableVector vec = (SortableVector) elemOrVector;
            Object[] values = vec.getElementData();
            int size = vec.size();
            // Sized for the case where every element passes. actualCount limits what the
            // enumeration exposes.
            GOMElementImpl[] filteredVals = new GOMElementImpl[size];
            int actualCount = 0;

            for (int i = 0; i < size; i++) {
              GOMElementImpl elem = (GOMElementImpl) values[i];
              ctx.setCurrentNode(elem);
              if (qe.test(filter))
                filteredVals[actualCount++] = elem;
            }

            // Example: with 5 stored and 2 passing, the array has 5 slots and the enumeration
            // yields 2.
            result = new ObjectArrayEnumeration(filteredVals, actualCount);
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }
      ctx.endScope();
    }
    else
      result = getElements(key);

    return result;
  }

  /**
   * Returns an enumeration of unique elements in the cache for the specific
   * keys, that satisfy a filter condition.
   * If no elements exist for any of the keys, an empty enumeration is returned.
   * If a filter is specified it's executed in a new context, with the specified
   * code node.
   * @param ctx the runtime context to use
   * @param keys the keys for the group of elements
   * @param filter the filter to apply to locate the element. If null the method
   *          sends back the all unique elements for the keys.
   */
  public Enumeration selectUnique(GeneratorContextImpl ctx, Object[] keys,
      FlexQuery filter) throws GeneratorException, FlexQueryException {

    // Returns before a spare map is borrowed, so there is nothing to hand back.
    if (keys == null)
      return ArrayUtil.EMPTY_ENUMERATION;

    Vector result = new Vector();

    // A borrowed map, handed back at the end. It must not be used after returnSpareMap.
    SortableMap unique = GenerationState.takeSpareMap();

    if (filter != null) {
      ctx.enterScope();
      try {
        TypeNames.checkReturnType(filter, QueryOptions.BOOLEAN_TYPE);
        QueryCompiler qe = ctx.queryEvaluator;

        // Keys are scanned in array order and vectors in insertion order, so the result keeps
        // first-seen order.
        for (int i = 0; i < keys.length; i++) {
          Object elemOrVector = super.get(keys[i]);
          if (elemOrVector != null) {
            if (elemOrVector instanceof GOMElement) {
              GOMElementImpl elem = (GOMElementImpl) elemOrVector;
              if (!unique.containsKey(elem)) {
                // add the element only if the filter evaluates to true
                ctx.setCurrentNode(elem);
                if (qe.test(filter))
                  result.add(elem);
                // Recorded as seen whether or not the filter passed it, so an element stored under
                // several keys is tested only once.
                unique.put(elem, null);
              }
            }
            else {
              // go through the vector and find all elements for which true is
              // returned
              // iterating the array explicitly so we can see a context node
              // for each iteration!
              // Only add unique values!
              SortableVector vec = (SortableVector) elemOrVector;
              Object[] values = vec.getElementData();
              for (int j = 0, max = vec.size(); j < max; j++) {
                GOMElementImpl elem = (GOMElementImpl) values[j];
                if (!unique.containsKey(elem)) {
                  ctx.setCurrentNode(elem);
                  if (qe.test(filter))
                    result.add(elem);
                  unique.put(elem, null);
                }
              }
            }
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }
      ctx.endScope();
    }
    else {
      for (int i = 0; i < keys.length; i++) {
        Object elemOrVector = super.get(keys[i]);
        if (elemOrVector != null) {
          if (elemOrVector instanceof GOMElement) {
            GOMElementImpl elem = (GOMElementImpl) elemOrVector;
            if (!unique.containsKey(elem)) {
              result.add(elem);
              unique.put(elem, null);
            }
          }
          else {
            // Only add unique values!
            SortableVector vec = (SortableVector) elemOrVector;
            Object[] values = vec.getElementData();
            for (int j = 0, max = vec.size(); j < max; j++) {
              GOMElementImpl elem = (GOMElementImpl) values[j];
              if (!unique.containsKey(elem)) {
                result.add(elem);
                unique.put(elem, null);
              }
            }
          }
        }
      }
    }

    GenerationState.releaseSpareMap(unique);
    return result.elements();
  }

  /**
   * Returns the number of cached elements for the specified key, which satisfy
   * the filter criteria, if specified.
   * @param ctx the runtime context to use
   * @param key the key under which to count elements
   * @param filter an optional filter specifying the filtering criteria to apply
   *          to elements stored for that key
   * @return the count of elements stored for the key; if a filter is specified
   *         it's the count of elements filtered by it.
   */
  public int countFiltered(GeneratorContextImpl ctx, Object key,
      FlexQuery filter) throws GeneratorException, FlexQueryException {

    int result;

    if (filter != null) {
      ctx.enterScope();
      try {
        TypeNames.checkReturnType(filter, QueryOptions.BOOLEAN_TYPE);
        result = 0;
        Object elemOrVector = super.get(key);
        if (elemOrVector != null) {
          // we iterate explicitly the array so we can see a context node
          // for each iteration!
          QueryCompiler qe = ctx.queryEvaluator;
          Object[] values;
          int i;

          if (elemOrVector instanceof GOMElementImpl) {
            ctx.setCurrentNode((GOMElementImpl) elemOrVector);
            if (qe.test(filter))
              result++;
          }
          else {
            SortableVector vec = (SortableVector) elemOrVector;
            values = vec.getElementData();
            // Scanned from the end, since order does not change a count. addElement keeps a vector
            // free of duplicates, so no unique set is needed here.
            for (i = vec.size(); --i >= 0;) {
              ctx.setCurrentNode((GOMElementImpl) values[i]);
              if (qe.test(filter))
                result++;
            }
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }

      ctx.endScope();
    }
    else {
      // no filter, returns the vector size
      Object elemOrVector = super.get(key);
      // Without a filter, the count comes straight from the stored shape: 0, 1 or the vector size.
      if (elemOrVector == null)
        result = 0;
      else if (elemOrVector instanceof GOMElement)
        result = 1;
      else
        result = ((Vector) elemOrVector).size();
    }

    return result;
  }

  /**
   * Returns the number of unique cached elements for the specified keys, which
   * satisfy the filter criteria, if specified.
   * @param ctx the runtime context to use
   * @param keys the keys under which to count elements
   * @param filter an optional filter specifying the filtering criteria to apply
   *          to elements stored for each key
   * @return the count of unique elements stored for the keys; if a filter is
   *         specified it's the count of unique elements filtered by it.
   */
  public int countUnique(GeneratorContextImpl ctx, Object[] keys,
      FlexQuery filter) throws GeneratorException, FlexQueryException {
    int result;

    if (keys == null)
      return 0;

    result = 0;

    SortableMap unique = GenerationState.takeSpareMap();

    if (filter != null) {
      ctx.enterScope();
      try {
        TypeNames.checkReturnType(filter, QueryOptions.BOOLEAN_TYPE);
        QueryCompiler qe = ctx.queryEvaluator;

        // Keys from last to first. For a count, the order does not matter.
        for (int i = keys.length; --i >= 0;) {

          Object elemOrVector = super.get(keys[i]);

          if (elemOrVector != null) {
            if (elemOrVector instanceof GOMElementImpl) {
              GOMElementImpl elem = (GOMElementImpl) elemOrVector;
              if (!unique.containsKey(elem)) {
                ctx.setCurrentNode(elem);
                if (qe.test(filter))
                  result++;
                // Recorded even if the filter rejected it, so it is not tested again under another
                // key.
                unique.put(elem, null);
              }
            }
            else {
              // go through the vector and find all elements for which true is
              // returned
              // iterating the array explicitly so we can see a context node
              // for each iteration!
              SortableVector vec = (SortableVector) elemOrVector;
              Object[] values = vec.getElementData();
              for (int j = vec.size(); --j >= 0;) {
                GOMElementImpl elem = (GOMElementImpl) values[j];
                if (!unique.containsKey(elem)) {
                  ctx.setCurrentNode(elem);
                  if (qe.test(filter))
                    result++;
                  unique.put(elem, null);
                }
              }
            }
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }
      ctx.endScope();
    }
    else {
      for (int i = keys.length; --i >= 0;) {
        Object elemOrVector = super.get(keys[i]);
        if (elemOrVector != null) {
          if (elemOrVector instanceof GOMElement) {
            GOMElementImpl elem = (GOMElementImpl) elemOrVector;
            if (!unique.containsKey(elem)) {
              unique.put(elem, null);
            }
          }
          else {
            // the same element may be stored under different keys, so
            // each one is checked against the unique set
            SortableVector vec = (SortableVector) elemOrVector;
            Object[] values = vec.getElementData();
            for (int j = vec.size(); --j >= 0;) {
              GOMElementImpl elem = (GOMElementImpl) values[j];
              if (!unique.containsKey(elem)) {
                unique.put(elem, null);
              }
            }
          }
        }
      }

      // the map contains all distinct elements for the keys
      result = unique.size();
    }

    GenerationState.releaseSpareMap(unique);

    return result;
  }

  /**
   * Returns the number of distinct elements stored in the map under all keys.
   */
  public int countAll() {
    // Differs from getCount: an element stored under several keys counts once. Example: one
    // element under keys a and b gives getCount 2 and countAll 1.
    SortableMap unique = GenerationState.takeSpareMap();

    int max;
    Object elemOrVector;
    // for each value in the hash map
    for (Iterator it = values().iterator(); it.hasNext();) {
      elemOrVector = it.next();
      // if a value stored for that key is a vector, add each element of it
      if (elemOrVector instanceof GOMElement) {
        GOMElementImpl elem = (GOMElementImpl) elemOrVector;
        if (!unique.containsKey(elem)) {
          unique.put(elem, null);
        }
      }
      else {
        // the same element may be stored under different keys, so
        // each one is checked against the unique set
        SortableVector vec = (SortableVector) elemOrVector;
        Object[] values = vec.getElementData();
        for (int j = vec.size(); --j >= 0;) {
          GOMElementImpl elem = (GOMElementImpl) values[j];
          if (!unique.containsKey(elem)) {
            unique.put(elem, null);
          }
        }
      }
    }

    // the map contains all distinct elements, so return its size
    max = unique.size();

    GenerationState.releaseSpareMap(unique);
    return max;
  }

  /**
   * Returns true if there is a cached element for the key specified, without
   * applying filter criteria.
   */
  public boolean hasKey(Object key) {
    return containsKey(key);
  }

  /**
   * Returns true if any of the cached element for the key is found, for which
   * the filter returns true. If a null filter is specified this is the same as
   * calling hasKey.
   * @param ctx the runtime context to use
   * @param key the key under which to look for elements
   * @param filter an optional filter specifying the filtering criteria to apply
   *          to elements stored for that key
   * @return true if an element is stored for the key; if a filter is specified
   *         true only if it accepts any of them.
   */
  public boolean hasMatch(GeneratorContextImpl ctx, Object key, FlexQuery filter)
      throws GeneratorException, FlexQueryException {
    // A null filter skips the scope and checks only whether the key is present.
    if (filter == null)
      return containsKey(key);

    boolean result = false;

    ctx.enterScope();
    try {
      Object elemOrVector = super.get(key);
      if (elemOrVector != null) {
        QueryCompiler qe = ctx.queryEvaluator;
        // we iterate explicitly the array so we can see a context node
        // for each iteration!
        Object[] values;
        int i;

        if (elemOrVector instanceof GOMElementImpl) {
          ctx.setCurrentNode((GOMElementImpl) elemOrVector);
          // With a single stored element, the filter result is the answer.
          result = qe.test(filter);
        }
        else {
          SortableVector vec = (SortableVector) elemOrVector;
          values = vec.getElementData();
          // Scanned from the end, stopping at the first element the filter accepts.
          for (i = vec.size(); --i >= 0;) {
            ctx.setCurrentNode((GOMElementImpl) values[i]);
            if (qe.test(filter)) {
              result = true;
              break;
            }
          }
        }
      }
    }
    catch (FlexQueryException e) {
      e.label = "at Filter Expression";
      throw e;
    }

    ctx.endScope();
    return result;
  }

  /**
   * Returns true if there is a cached element for any of the keys specified,
   * without applying filter criteria.
   */
  public boolean containsAny(Object[] keys) {
    // A null array has no keys, so the result is false.
    if (keys != null) {
      for (int i = keys.length; --i >= 0;) {
        if (containsKey(keys[i]))
          return true;
      }
    }
    return false;
  }

  /**
   * Returns true if any of the keys has a cached element satisfying a filter.
   * If a null filter is specified this is the same as calling containsAny.
   * @param ctx the runtime context to use
   * @param keys the keys under which to look for elements
   * @param filter an optional filter specifying the filtering criteria to apply
   *          to elements stored for the keys
   * @return true if an element is stored for any key; if a filter is specified
   *         true only if it accepts any of them.
   */
  public boolean containsAnyMatch(GeneratorContextImpl ctx, Object[] keys,
      FlexQuery filter) throws GeneratorException, FlexQueryException {

    if (keys == null)
      return false;

    if (filter == null) {
      for (int i = keys.length; --i >= 0;) {
        if (containsKey(keys[i]))
          return true;
      }
      return false;
    }
    else {
      boolean result = false;

      ctx.enterScope();
      try {
        QueryCompiler qe = ctx.queryEvaluator;
        // Once result is true, it stays true. A match on a single element ends the scan of all
        // keys, while a match inside a vector ends only that vector's scan.
        for (int i = keys.length; --i >= 0;) {
          Object elemOrVector = super.get(keys[i]);
          if (elemOrVector != null) {
            if (!(elemOrVector instanceof GOMElementImpl)) {
              // if it's not a single object here, we iterate explicitly
              // so we can see a context node for each iteration!
              SortableVector vec = (SortableVector) elemOrVector;
              Object[] values = vec.getElementData();
              for (int j = vec.size(); --j >= 0;) {
                ctx.setCurrentNode((GOMElementImpl) values[j]);
                if (qe.test(filter)) {
                  result = true;
                  break;
                }
              }
            }
            else {
              ctx.setCurrentNode((GOMElementImpl) elemOrVector);
              if (qe.test(filter)) {
                result = true;
                break;
              }
            }
          }
        }
      }
      catch (FlexQueryException e) {
        e.label = "at Filter Expression";
        throw e;
      }

      ctx.endScope();
      return result;
    }
  }

  // used for detecting duplicate data elements
  private final static class PairKey {
    /**
     * Lookup probe shared by every ElementMap. It is reset with set() before each containsKey.
     */
    static PairKey sentinel;
    private GOMElementImpl element;
    private Object key;
    private int hash;

    static {
      sentinel = new PairKey();
    }

    /**
     * Leaves every field null. Used only for the sentinel and by clone, which fills the fields in.
     */
    PairKey() {
    }

    PairKey(GOMElementImpl elem, Object key) {
      element = elem;
      this.key = key;
      // Both arguments must be non-null. Example: element hash 6 and key hash 3 give 6 ^ 3 = 5.
      hash = elem.hashCode() ^ key.hashCode();
    }

    void set(GOMElementImpl elem, Object key) {
      element = elem;
      this.key = key;
      // Same computation as the constructor. It must run before the sentinel is used in any
      // lookup.
      hash = elem.hashCode() ^ key.hashCode();
    }

    /**
     * Copies the cached hash as well, so the copy lands in the same bucket as the sentinel it came
     * from.
     */
    public Object clone() {
      PairKey pk = new PairKey();
      pk.element = element;
      pk.key = key;
      pk.hash = hash;
      return pk;
    }

    public int hashCode() {
      return hash;
    }

    public boolean equals(Object obj) {
      if (!(obj instanceof PairKey))
        return false;

      PairKey pk = (PairKey) obj;

      // A cheap hash check that can only reject, because equal pairs always carry equal hashes.
      if (hash != pk.hash)
        return false;

      // Both parts must match, so the same element under another key is a different pair.
      return element.equals(pk.element) && key.equals(pk.key);
    }
  }
}
