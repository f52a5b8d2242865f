package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all integer queries (i. e. queries
 * returning values of the INTEGER_TYPE, java.lang.Integer objects).
 */
 
public abstract class IntegerQuery extends ArgumentQuery
{

  /**
   * Sets the type through the constructor. getValueType is not final, so a subclass can still
   * override it.
   */
  public IntegerQuery() { super(INTEGER_TYPE); }

}
