package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * Queries are evaluated against an ExecutionContext, and the result of evaluate is expected to be
 * an instance of getResultType().
 */
public interface FlexQuery
{
   Class getResultType();

   /**
    * BaseFlexQuery and ParamQuery return null here, so callers must allow for a query that has no
    * descriptor.
    */
   Span getDescriptor();
   
   /**
    * Return <b>true</b> if this query is applicable to the given context.
    *
    * @param context execution context
    * @throws FlexQueryException when processing fails
    * @return <b>true</b> if applicable.
    */
   boolean isApplicable(ExecutionContext context) throws FlexQueryException;

   /**
    * Return <b>true</b> if this query is constant: its value does not depend on the context,
    * so it is applicable without one (see {@link #isApplicable}).
    *
    * @return <b>true</b> if the query is constant.
    */
   default boolean isConstant()
   {
      try
      {
         return isApplicable(null);
      }
      catch (FlexQueryException e)
      {
         return false;
      }
   }
   
   
   /**
    * Return an instance of the query bound to the given context.
    *
    * @param context execution context
    * @throws FlexQueryException on error during processing
    * @return a bound instance of this query
    */
   FlexQuery bind(ExecutionContext context) throws FlexQueryException;

   /**
    * Evaluate the query. The object returned by this method should conform to
    * the type returned by {@link #getResultType()}.
    *
    * @param context the execution context
    * @return the result of evaluating this query
    * @throws SyreNixException when processing fails
    */
   Object evaluate(ExecutionContext context) throws SyreNixException;
}
