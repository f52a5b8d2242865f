package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ElementArrayEnumeration implements Enumeration {

  private ElementType[] types;
  private DocumentContext dsm;
  private int size;
  private Object[] elements;
  private int index;

  private ElementNode nextItem = null;

  ElementArrayEnumeration(DocumentContext source, Object[] src, ElementType[] types) {
    dsm = source;
    elements = src;
    size = elements.length;
    index = 0;
    this.types = types;
  }

  /**
   * Caller must ensure index < size. Null items and items not matching the types are skipped. A
   * DSMException is recorded on the context, since Enumeration cannot throw checked exceptions,
   * and ends this search.
   */
  private boolean advance() {
    try {
      Object item;
      do {
        item = elements[index++];
        if (item != null && (nextItem = dsm.findNode(item,
            types)) != null) {
          return true;
        }
      }
      while (index < size);
    }
    catch (DSMException exc) { // report error to the context
      dsm.context.setError(new GeneratorException(exc));
    }
    return false;
  }

  public boolean hasMoreElements() {
    if (nextItem != null)
      return true;
    // Guard needed because advance() reads elements[index] before testing the bound.
    if (index >= size)
      return false;
    return advance();
  }

  public Object nextElement() {
    if (nextItem == null) {
      if (index >= size || !advance())
        throw new NoSuchElementException();
    }
    ElementNode res = nextItem;
    nextItem = null;
    return res;
  }
}
