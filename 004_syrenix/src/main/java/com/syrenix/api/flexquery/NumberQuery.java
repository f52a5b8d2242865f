package com.syrenix.api.flexquery;

/**
 * NumberQuery
 *
 * A FlexQuery whose result type is Number.
 */
public abstract class NumberQuery extends ParamQuery 
{
   /**
    * Create a new FlexQuery with a Number result type.
    */
   public NumberQuery() {
      // Fixes the result type to Number through ParamQuery's field; subclasses can still override
      // getResultType.
      super(NUMBER_CLASS);
   }
}
