package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all queries returning values
 * of the DATE_TYPE (i. e. java.util.Date objects).
 */

public abstract class DateQuery extends ArgumentQuery
{

  /**
   * Sets the type through the constructor. getValueType is not final, so a subclass can still
   * override it.
   */
  public DateQuery() { super(DATE_TYPE); }

}
