package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.ElementType;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration that resolves the given keys to elements of the given types on demand, skipping keys
 * that resolve to nothing.
 */
final class ElementEnumeration implements Enumeration {
  private QueryContext source;
  private Object[] items;
  private int length;
  private int index;
  private ElementType types[];

  // next resolved element, null if none fetched yet
  private GOMElementImpl pending;

  ElementEnumeration (QueryContext context, Object[] elements, ElementType types[]) {
    this.pending = null;
    this.source = context;
    this.items = elements;
    this.length = items.length;
    this.index = 0;
    this.types = types;
  } // ElementEnumeration()

  /**
   * Callers ensure index < length. Null keys and keys with no matching element are skipped. A
   * DSMException is recorded on the generator and ends the enumeration.
   */
  private boolean advance () {
    try {
      do {
        Object key = items[index++];
        if (key != null) {
          pending = source.findElementWith (key, types);
          if (pending != null)
            return true;
        }
      } while (index < length);
    } catch (DSMException e) {
      source.generator.setError (new GeneratorException (e));
    } // try
    return false;
  } // advance()

  public boolean hasMoreElements () {
    if (pending != null)
      return true;
    if (index >= length)
      return false;
    return advance();
  } // hasMoreElements()

  public Object nextElement () {
    // This works without a prior hasMoreElements call. Clearing pending stops the same element
    // from being returned twice.
    if (pending == null && (index >= length || !advance()))
      throw new NoSuchElementException();
    GOMElementImpl value = pending;
    pending = null;
    return value;
  } // nextElement()

} // ElementEnumeration
