/*
 * Pooled cursor over DSM elements: obtain reuses an instance from GenerationState.vectorPool or
 * creates one, and reset clears it and returns it to the pool. hasMore prefetches one element into
 * a lookahead that nextRecord consumes. Each element is wrapped with the stored key as its
 * predecessor.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Pooled cursor over an enumeration of DSM elements, wrapping each one with the given predecessor.
 */
final class PooledEnumeration extends RecordCursor {
  private GOMElementImpl key;
  private QueryContext scope;
  private Enumeration elements;
  /**
   * Lookahead element; null means nothing fetched yet.
   */
  private GOMElementImpl next= null;

  private PooledEnumeration () {}

  static PooledEnumeration obtain (GOMElementImpl key, Enumeration elements) {
    PooledEnumeration e0 = (PooledEnumeration)GenerationState.vectorPool.pop();
    if (e0 == null)
      e0 = new PooledEnumeration();
    e0.key = key;
    e0.scope = key.getModel();
    e0.elements = elements;
    return e0;
  } // obtain()

  // implement RecordCursor
  public void reset () {
    scope = null;
    key = null;
    elements = null;
    next = null;
    // Fields are cleared before pushing, so the pooled instance holds no references and must not
    // be used afterwards.
    GenerationState.vectorPool.push (this);
  } // reset()

  public boolean hasMore () throws DSMException {
    if (next == null) {
      next = fetchNext();
    }
    return next != null;
  } // hasMore()

  public GOMElementImpl nextRecord () throws DSMException {
    // Works without a prior hasMore call and throws NoSuchElementException once the enumeration is
    // exhausted.
    GOMElementImpl element = next != null ? next : fetchNext();
    next = null;
    if (element == null)
      throw new NoSuchElementException();
    return element;
  } // nextRecord()

  private GOMElementImpl fetchNext () throws DSMException {
    if (!elements.hasMoreElements())
      return null;
    DSMElement result = (DSMElement)elements.nextElement();
    return GOMElementImpl.createWithPredecessor (scope, result, key);
  }

} // PooledEnumeration
