package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all queries returning values
 * of the STRING_TYPE (i. e. java.lang.String objects).
 */

public abstract class StringQuery extends ArgumentQuery
{

  /**
   * Sets the type through the constructor. getValueType is not final, so a subclass can still
   * override it.
   */
  public StringQuery() { super(STRING_TYPE); }

}
