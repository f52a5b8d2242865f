package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.ui.IntHashMap;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Iterates the elements reached from a source element through the given group types.
 */
final class MergeCursor extends ResultIterator {
  
  private DocElementType[] groups;

  private Vector buffer = new Vector();
  private IntHashMap scratch = new IntHashMap();
  
  private ResultIterator source = null;
  private MergeCursor delegate = null;
  
  private ElementNode lookahead = null;
  
  // Internal use only
  private MergeCursor() {
  }

  /**
   * Reuses a pooled cursor when one is available. The caller must call reset() when done, which
   * returns it to the pool, and must not use it afterwards.
   */
  static MergeCursor obtain(final ElementNode el, final DocElementType[] gps)
                                                             throws DSMException
  {
    MergeCursor mc = (MergeCursor)GenerationContext.vectorPool.pop();
    
    if (mc == null)
      mc = new MergeCursor();

    mc.configure(el, gps);
    
    return mc;
  }
  
  /**
   * Also resets the source and delegate so their elements and pooled cursors are given back.
   */
  public void reset() {
    buffer.clear();
    scratch.clear();
    
    if (source != null) {
      source.reset();
      source = null;
    }
    
    if (delegate != null) {
      delegate.reset();
      delegate = null;
    }

    lookahead = null;
    
    GenerationContext.vectorPool.push(this);
  }
  
  private void configure(final ElementNode el, final DocElementType[] gps)
                                                             throws DSMException
  {
    groups = gps;
    int gct = gps.length;
    // With no group types, or a type whose children are unrestricted, every child is a candidate.
    // With no matching child type, source stays null and the cursor is empty.
    if (gct == 0) {
      // special case: no group types
      source = el.children();
    } else {
      DocElementType elType = el.getType();
      
      if (elType.allowsAnyChildren()) {
        // special case : element type does not restrict its children
        source = el.children();
      } else {
        int map = elType.matchChildTypes(gps, buffer, scratch);
        switch (map) {
          case 0 :
          break;

          case 1 :
            {
              DocElementType mt = (DocElementType)buffer.firstElement();
              source = el.childrenOfType(mt);
            }
          break;

          default: // more than 1 valid matches
            {
              DocElementType[] mTypes = new DocElementType[map];
              mTypes = (DocElementType[])buffer.toArray(mTypes);
              
              source = el.childrenOfTypes(mTypes);
            }
        }
      }
    }
  }
  
  /**
   * One delegate is kept and reused for each branch; only its source is replaced. It shares the
   * group types, so it descends by the same rules.
   */
  private void attachDelegate(final ResultIterator it) {
    if (delegate == null) {
      delegate = (MergeCursor)GenerationContext.vectorPool.pop();

      if (delegate == null)
        delegate = new MergeCursor();
      
      delegate.groups = groups;
    }
    delegate.source = it;
  }
  
  private ElementNode advance() throws DSMException {
    if (source == null)
      return null;

    // Draining the delegate first gives depth-first order: an element, then everything reached
    // below it, before the next sibling.
    if (delegate != null && delegate.hasMore())
      return delegate.next();
    
    while (source.hasMore()) {
      ElementNode el = source.next();

      int gct = groups.length;
      if (gct == 0) {
        // special case : no group types, return the element and walk its children next
        
        ResultIterator ei = el.children();
        if (ei.hasMore())
          attachDelegate(ei);
        else
          ei.reset();
        
        return el;
      }
      
      DocElementType elType = el.getType();
      ResultIterator bc;

      // STEP:1 Compute bucket cursor
      if (elType.allowsAnyChildren()) {
        bc = el.children();
      } else {
        // matchChildTypes appends to buffer, so it must be cleared for each element.
        buffer.clear();
        int map = elType.matchChildTypes(groups, buffer, scratch);
        
        switch (map) {
          case 0 :
            {
              /*
               * Special case :
               * - 0 children match, expression still valid:
               *   apply the expression on this element
               */
              if (el.matchesAny(groups))
                return el;
              
              // Elements that are neither returned nor used as a branch are released.
              el.release();
              continue;
            }
            
          case 1 :
            {
              DocElementType mt = (DocElementType)buffer.firstElement();
              bc = el.childrenOfType(mt);
            }
          break;
          
          default :
            {
              DocElementType[] mTypes = new DocElementType[map];
              mTypes = (DocElementType[])buffer.toArray(mTypes);
              bc = el.childrenOfTypes(mTypes);
            }
          break;
        }
      }

      // STEP:2 Evaluate buckets and find elements that need attention.
      if (bc.hasMore()) {
        attachDelegate(bc);
        
        /* For Branch Nodes:
         *  - If Node's Own Element is valid, Return it First, as a Distinct
         *    Element.
         *  - If Node's Own Element is not valid, Return the first element of
         *    the delegate cursor
         */
        if (el.matchesAny(groups))
          return el;
        
        if (delegate.hasMore())
          return delegate.next();
      } else {
        bc.reset();
        if (el.matchesAny(groups)) {
        /* For Leaf Nodes:
         * - Return the Leaf Node Element Itself as Distinct Element
         */
        return el;
        }
      }
      
      // release this element resources
      el.release();
    }

    // Once the source is exhausted it is reset and dropped, so later calls return null straight
    // away.
    source.reset();
    source = null;
    
    return null;
  }
  
  public boolean hasMore() throws DSMException {
    // The element found by hasMore is cached and handed out by the next call to next().
    return lookahead != null || (lookahead = advance()) != null;
  }
  
  public ElementNode next() throws DSMException {
    ElementNode ret;
    
    if (lookahead != null) {
      ret = lookahead;
      lookahead = null;
    } else {
      ret = advance();
      if (ret == null)
        throw new NoSuchElementException();
    }

    return ret;
  }
}
