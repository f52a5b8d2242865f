package com.syrenix.api.flexquery;

/**
 * BoolQuery
 *
 * A FlexQuery whose result type is Boolean.
 */
public abstract class BoolQuery extends ParamQuery 
{
   /**
    * Create a new FlexQuery with a Boolean result type.
    */
   public BoolQuery() {
      // Fixes the result type to Boolean through ParamQuery's field; subclasses can still override
      // getResultType.
      super(BOOLEAN_CLASS);
   }
}
