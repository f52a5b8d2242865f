package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * Base implementation of the FlexQuery interface.
 */
public abstract class BaseFlexQuery implements FlexQuery
{
   /**
    * Return a span descriptor that identifies this sub-query.
    *
    * @return a Span detailing the location of this query.
    */
   public Span getDescriptor() { return null; }


   /**
    * Return the result type of this query.
    *
    * @return the result type of the query.
    */
   public Class getResultType() { return QueryConstants.OBJECT_CLASS; }
   

   /**
    * Return <b>true</b> if this query is applicable to the given context.
    *
    * @param context the execution context
    */
   public boolean isApplicable(ExecutionContext context)
      throws FlexQueryException
   {
      // Not applicable by default; subclasses that should match a context must override, as
      // ValueQuery does.
      return false;
   }

   
   /**
    * Return an instance of the query bound to the given context.
    *
    * @param context execution context
    * @throws FlexQueryException on error during processing
    * @return this query
    */
   public FlexQuery bind(ExecutionContext context)
      throws FlexQueryException
   {
      // The default binding is the identity, so the same object is evaluated in every context.
      return this;
   }

   
   /**
    * Evaluate the query. The object returned by this method should conform to
    * the type returned by {@link #getResultType()};
    *
    * @param context the execution context
    * @return the result of evaluating this query
    * @throws SyreNixException when processing fails
    */
   public abstract Object evaluate(ExecutionContext context) throws SyreNixException;
   
}
