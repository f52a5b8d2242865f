package com.syrenix.api.flexquery;

/**
 * StringQuery
 *
 * A FlexQuery whose result type is String.
 */
public abstract class StringQuery extends ParamQuery 
{
   /**
    * Create a new FlexQuery with a String result type.
    */
   public StringQuery() {
      // Fixes the result type to String through ParamQuery's field; subclasses can still override
      // getResultType.
      super(STRING_CLASS);
   }
}
