package com.syrenix.api.flexquery;

/**
 * DateQuery
 *
 * A FlexQuery whose result type is Date.
 */
public abstract class DateQuery extends ParamQuery 
{
   /**
    * Create a new FlexQuery with a Date result type.
    */
   public DateQuery() {
      // Fixes the result type to Date through ParamQuery's field; subclasses can still override
      // getResultType.
      super(DATE_CLASS);
   }
}
