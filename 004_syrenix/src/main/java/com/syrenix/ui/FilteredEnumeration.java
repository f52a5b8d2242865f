package com.syrenix.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// An enumeration wrapper that only allows certain elements to pass
// through. Only elements for which matches() answers true are returned.

public abstract class FilteredEnumeration implements Enumeration {
  // The original enumeration.
  private Enumeration source;

  // A matching element found by hasMoreElements() and not yet
  // returned by nextElement().

  private Object pending;
  private boolean hasPending;

  // Construct a filtered enumeration by wrapping a given enumeration.

  public FilteredEnumeration(Enumeration source) {
    this.source = source;
    this.pending = null;
  }

  // Return whether a specified object matches the enumeration criteria.

  public abstract boolean matches(Object item);

  // Return whether any additional elements pass the filter test.

  public boolean hasMoreElements() {
    if(hasPending)
      return true;

    // Source elements that fail matches() are consumed and lost. The first match is held in
    // pending, so repeated calls don't advance the source again.
    while(source.hasMoreElements()) {
      Object item = source.nextElement();

      if(matches(item)) {
        pending = item;
        hasPending = true;
        return true;
      }
    }

    return false;
  }

  // Return the next matching item. If the item doesn't exist, throw
  // NoSuchElementException.

  public Object nextElement() {
    if(hasPending) {
      Object item = pending;

      pending = null;
      hasPending = false;
      return item;
    }

    // Called without hasMoreElements(), this scans the source directly, so both ways of calling
    // give the same sequence.
    while(source.hasMoreElements()) {
      Object item = source.nextElement();

      if(matches(item))
        return item;
    }

    throw new NoSuchElementException();
  }
}
