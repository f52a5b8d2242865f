package com.syrenix.api.generator;

import java.util.Enumeration;

/**
 * This interface represents a GOM iterator.
 */

public interface GOMIterator
{
  /**
   * Of the accessors, only getValue declares GeneratorException. The item, element and group
   * accessors declare none.
   */
  public static final Class CLASS = GOMIterator.class;
  /**
   * Class of GOMIterator[], the type returned by GOMContext.getIterators.
   */
  public static final Class ARRAY = GOMIterator[].class;

  /** returns the context element of this iterator */

  public GOMElement getContextElement();

  /** returns the parent iterator of this iterator */

  public GOMIterator getParentIterator();

  /** returns the number of items of this iterator */

  public int getNumItems();

  /** returns the current item of this iterator */

  public Object getCurrentItem();

  /** returns the number of the current item */

  public int getItemNo();

  /** returns true if the current item is the first one */

  public boolean isFirstItem();

  /** returns true if the current item is the last one */

  public boolean isLastItem();

  /** returns the previous item in the sequence. */

  public Object getPreviousItem();

  /** returns the next item in the sequence */

  public Object getNextItem();

  /** returns the item at given index */

  public Object getItemAt(int index);

  /** returns the current element of this iterator */

  public GOMElement getElement();

  /** returns the current attribute of this iterator */

  public GOMAttribute getAttr();

  /** returns the current value of this iterator */

  public Object getValue() throws GeneratorException;

  /** returns the elements of the current group */
  public Enumeration getGroupElements();

  /** returns the size of the current group */
  public int getGroupSize();

}
