package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all queries returning values
 * of the NUMBER_TYPE (i. e. java.lang.Number objects).
 */

public abstract class NumberQuery extends ArgumentQuery
{

  /**
   * Sets the type through the constructor. getValueType is not final, so a subclass can still
   * override it.
   */
  public NumberQuery() { super(NUMBER_TYPE); }

}
