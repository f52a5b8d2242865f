package com.syrenix.api.flexquery;

/**
 * IntegerQuery
 *
 * A FlexQuery whose result type is Integer.
 */
public abstract class IntegerQuery extends ParamQuery 
{
   /**
    * Create a new FlexQuery with an Integer result type.
    */
   public IntegerQuery() {
      // Fixes the result type to Integer through ParamQuery's field; subclasses can still override
      // getResultType.
      super(INTEGER_CLASS);
   }
}
