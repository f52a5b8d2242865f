/*
 * Iterates an enumeration of document elements and wraps each one as an ElementNode child of a
 * given context node. Instances come from a shared pool: create fills a pooled or new instance,
 * and reset clears every field and pushes the instance back, so it must not be used after reset.
 * hasMore fetches one element ahead into pending, and next consumes it before fetching again.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ContextIterator extends ResultIterator {

  private ElementNode context;
  private Enumeration elementEnum;
  private ElementNode pending = null;
  private DsmContext dsmSource;

  private ContextIterator()
  {}

  static ContextIterator create(ElementNode context, Enumeration elementEnum) {
    ContextIterator result = (ContextIterator)
      GenerationContext.bufferPool.pop();
    if (result == null)
      result = new ContextIterator();
    result.context = context;
    result.dsmSource = context.getContext();
    result.elementEnum = elementEnum;
    return result;
  }

  public void reset() {
    context = null;
    dsmSource = null;
    elementEnum = null;
    pending = null;
    GenerationContext.bufferPool.push(this);
  }

  public boolean hasMore() throws DSMException{
    if (pending != null)
      return true;
    pending = fetchNext();
    return pending != null;
  }

  public ElementNode next() throws DSMException{
    ElementNode result = pending;
    pending = null;
    if (result == null)
      result = fetchNext();
    if (result == null) {
      // Reached when the enumeration is exhausted, whether or not hasMore was called first.
      throw new NoSuchElementException();
    }
    return result;
  }

  private ElementNode fetchNext() throws DSMException {
    if (!elementEnum.hasMoreElements())
      return null;
    DSMElement element = (DSMElement) elementEnum.nextElement();
    return ElementNode.obtainChild(dsmSource, element, context);
  }

}
