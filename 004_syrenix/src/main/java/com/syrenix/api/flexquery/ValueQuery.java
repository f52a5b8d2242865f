package com.syrenix.api.flexquery;

/**
 * A FlexQuery that returns an already known value.
 */
public final class ValueQuery extends BaseFlexQuery
{
   private Object value;
   private Class valueType;

   /**
    * Create a new ValueQuery.
    *
    * @param value the value that this query should return.
    */
   public ValueQuery(Object value)
   {
      this.value = value;
      // The type comes from the runtime class of the value ("abc" gives String); null falls back
      // to Object because there is no class to read.
      this.valueType = value != null ? value.getClass() : QueryConstants.OBJECT_CLASS;
   }

   /**
    * Create a new ValueQuery.
    *
    * @param value the value that this query should return.
    * @param valueType result type of this query.
    */
   public ValueQuery(Object value, Class valueType)
   {
      this.value = value;
      // The type is not checked against the value; callers must keep the two consistent.
      this.valueType = valueType;
   }

   /**
    * Return the result type of this query.
    *
    * @return the result type of the query.
    */
   public Class getResultType() { return valueType; }

   /**
    * Return <b>true</b> if this query is applicable to the given context.
    *
    * @param ctx current context
    * @return <b>true</b>.
    */
   public boolean isApplicable(ExecutionContext ctx) { return true; }

   
   /**
    * Return the value configured with this query.
    *
    * @param ctx current context
    * @return object value configured with this query.
    */
   public Object evaluate(ExecutionContext ctx) { return value; }
}
