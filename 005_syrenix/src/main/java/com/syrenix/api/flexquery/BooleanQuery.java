package com.syrenix.api.flexquery;

/**
 * This class should be used as the base for all Boolean queries.
 */

public abstract class BooleanQuery extends BaseQuery
{

  /**
   * Final, so no subclass can report a type other than BOOLEAN_TYPE.
   */
  @Override
  public final Class getValueType() { return QueryTypes.BOOLEAN_TYPE; }

}
