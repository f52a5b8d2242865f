package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.elements.ElementType;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Pooled cursor over the children of an element that match any of the given element types (all
 * children for an empty list). Used where the DSM cannot select children by type itself; the
 * match may refine the type of a child. Each child is wrapped with the parent element as its
 * predecessor.
 */
final class ElementIterator extends RecordCursor {
  private GOMElementImpl parent;
  private QueryContext scope;
  private ElementType[] types;
  private Enumeration children;
  private GOMElementImpl next = null;

  private ElementIterator () {}

  /**
   * A pooled instance is reused when one is available. Every field is overwritten here, so nothing
   * carries over from its previous use.
   */
  static ElementIterator create (GOMElementImpl parent, ElementType[] types) throws DSMException {
    ElementIterator it = (ElementIterator)GenerationState.keyPool.pop();
    if (it == null)
      it = new ElementIterator();
    it.parent = parent;
    it.scope = parent.getModel();
    it.types = types;
    it.children = parent.getDSMElement().getChildren();
    it.next = null;
    return it;
  } // create()

  // implement RecordCursor
  public void reset () {
    // A child fetched but not consumed is given up before the instance goes back to the pool.
    if (next != null)
      next.unref();
    parent = null;
    scope = null;
    types = null;
    children = null;
    next = null;
    GenerationState.keyPool.push (this);
  } // reset()

  public boolean hasMore () throws DSMException {
    if (next == null) {
      next = fetchNext();
    }
    return next != null;
  } // hasMore()

  public GOMElementImpl nextRecord () throws DSMException {
    GOMElementImpl element = next != null ? next : fetchNext();
    next = null;
    if (element == null)
      throw new NoSuchElementException();
    return element;
  } // nextRecord()

  /**
   * Children that match none of the types are released and skipped.
   */
  private GOMElementImpl fetchNext () throws DSMException {
    while (children.hasMoreElements()) {
      DSMElement child = (DSMElement)children.nextElement();
      GOMElementImpl element = GOMElementImpl.createWithPredecessor (scope, child, parent);
      if (element == null)
        continue;
      if (element.matchesAny(types))
        return element;
      element.unref();
    }
    return null;
  }

} // ElementIterator
