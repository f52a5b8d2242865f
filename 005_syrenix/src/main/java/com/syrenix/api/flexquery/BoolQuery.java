package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all queries returning values
 * of the BOOLEAN_TYPE (i. e. java.lang.Boolean objects).
 */

public abstract class BoolQuery extends ArgumentQuery
{

  /**
   * Unlike BooleanQuery, this base extends ArgumentQuery and so carries arguments.
   */
  public BoolQuery() { super(BOOLEAN_TYPE); }

}
