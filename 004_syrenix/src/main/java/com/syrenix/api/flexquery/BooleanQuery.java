/*
 * Fixes a base query's result type to Boolean; subclasses supply only evaluate.
 */
package com.syrenix.api.flexquery;

public abstract class BooleanQuery extends BaseFlexQuery
{
   public final Class getResultType()
   {
      return QueryConstants.BOOLEAN_CLASS;
   }  
}
