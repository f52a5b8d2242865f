/*
 * Vector subclass that sorts, reverses and bulk-appends by working directly on the inherited
 * elementData and elementCount fields. Each operation is limited to the first elementCount slots
 * of the backing array.
 */
package com.syrenix.ui;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Vector;

/**
 * A subclass of <code>Vector</code> with added "sorting" methods.
 */
public final class SortableVector extends Vector
{
  /** A statically allocated empty vector */
  public static final SortableVector EMPTY = new SortableVector(0);

  public SortableVector()
  {
    super();
  }

  public SortableVector(int initialCapacity)
  {
    super(initialCapacity);
  }

  public SortableVector(Collection c)
  {
    super(c);
  }

  /**
   * A null array gives an empty vector.
   */
  public SortableVector(Object[] values)
  {
    if (values != null)
    {
      for (Object val : values)
        add(val);
    }
  }

  /** Returns the internal element array.
   * Only the first <code>size()</code> items of it are valid. */
  public Object[] getElementData()
  {
    return elementData;
  }

  /**
   * Capacity is grown once before the loop. count and data are captured first, so appending the
   * vector to itself copies just its original items once.
   */
  public void appendAll(SortableVector vec)
  {
    if (vec != null)
    {
      Object[] data = vec.elementData;
      int count = vec.elementCount;
      ensureCapacity(elementCount + count);
      for (int i = 0; i < count; i++)
        add(data[i]);
    }
  }

  /**
   * The elements must be mutually Comparable, or Arrays.sort throws ClassCastException.
   */
  public void sortNatural()
  {
    Arrays.sort(elementData, 0, elementCount);
  }

  public void sort(Comparator comparator)
  {
    Arrays.sort(elementData, 0, elementCount, comparator);
  }

  /**
   * Swaps pairs from both ends toward the middle; with zero or one element the loop never runs.
   */
  public void reverse()
  {
    int max = elementCount - 1;
    int i = 0, j = max;

    while (i < j)
    {
      Object item = elementData[i];
      elementData[i] = elementData[j];
      elementData[j] = item;

      i++;
      j--;
    }
  }
}
