/*
 * Hands out attribute iterators from the shared GenerationState iterator pool, building a new one
 * only when the pool yields null. Each iterator is pushed back onto the pool on release so it can
 * be reused.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GeneratorException;

/**
 * A pooled iterator over attributes.
 */
public class PooledAttribute extends AbstractGOMIterator {
  private PooledAttribute() {
  }

  static PooledAttribute obtain(AbstractGOMIterator parent) {
    PooledAttribute iter = (PooledAttribute) GenerationState.iteratorPool.pop();
    if (iter == null)
      iter = new PooledAttribute();
    iter.initFromParent(parent);
    return iter;
  }

  static PooledAttribute obtainWithOwner(AbstractGOMIterator parent,
      ElementAttribute attr) {
    PooledAttribute iter = (PooledAttribute) GenerationState.iteratorPool.pop();
    if (iter == null)
      iter = new PooledAttribute();
    iter.initFromParentWithValue(parent, (Object) attr);
    return iter;
  }

  /**
   * Recycles each held attribute from index numItems-1 down to 0, then nulls items so that a
   * second call does nothing.
   */
  void finishIteration() {
    if (items != null) {
      for (int i = numItems; --i >= 0;)
        ((ElementAttribute) items[i]).recycle();
      items = null;
    }
  }

  void release() {
    super.release();
    GenerationState.iteratorPool.push(this);
  }

  ElementAttribute getDefaultNode() {
    return (ElementAttribute) currentItem;
  }

  public GOMAttribute getAttr() {
    return (GOMAttribute) currentItem;
  }

  /**
   * Reads the current attribute's value as a string, passing ", " to getValueAsString; any
   * DSMException is rethrown wrapped in a GeneratorException.
   */
  public Object getValue() throws GeneratorException {
    try {
      return ((ElementAttribute) currentItem).getValueAsString(context, ", ");
    }
    catch (DSMException e) {
      throw new GeneratorException(e);
    }
  }
}
