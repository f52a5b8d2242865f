/*
 * Wraps a fixed value as a query whose evaluation returns it unchanged, with the value type taken
 * from the value's runtime class or given explicitly.
 */
package com.syrenix.api.flexquery;

/**
 * This class is used for queries that return a constant value.
 */

public final class ValueQuery extends BaseQuery
{
  private Object value;
  private Class valueType;

  public ValueQuery(Object value)
  {
    this.value = value;
    // A null value yields OBJECT_TYPE; an Integer 5 gives Integer.class.
    this.valueType = value!=null? value.getClass(): QueryTypes.OBJECT_TYPE;
  }

  public ValueQuery(Object value, Class type)
  {
    this.value = value;
    this.valueType = type;
  }

  @Override
  public Class getValueType() { return valueType; }

  @Override
  public boolean isNullable(QueryContext ctx) { return true; }
  @Override
  public Object evaluate(QueryContext ctx) { return value; }

}
