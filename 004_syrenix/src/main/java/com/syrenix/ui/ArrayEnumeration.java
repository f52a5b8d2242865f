package com.syrenix.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// An implementation of the Enumeration interface that walks over the
// elements of an array. A null array yields no elements.

public final class ArrayEnumeration implements Enumeration {
  private Object[] items;
  private int count;
  private int index;

  // Construct a new enumeration object from an array. The count is
  // fixed when the enumeration is created.

  public ArrayEnumeration(Object[] items) {
    if(items != null) {
      // The array is kept by reference, so later changes to its first count elements show through.
      this.items = items;
      this.count = items.length;
    }
    else
      this.count = 0;
    this.index = 0;
  }

  // Construct a new enumeration object from an array but limit the
  // count to something less than the total.

  public ArrayEnumeration(Object[] items, int count) {
    if(items != null) {
      this.items = items;
      // For example, 5 items with count 3 yields the first 3 items; a count of 0 or less yields
      // none.
      this.count = Math.min(items.length, count);
    }
    else
      this.count = 0;
    this.index = 0;
  }

  // Return true if it is still safe to call nextElement() one
  // or more times.

  public boolean hasMoreElements()
    { return index < count; }

  // Return the current element and increment the current
  // index.

  public Object nextElement() {
    if(index >= count)
      throw new NoSuchElementException();
    return items[index++];
  }
}
