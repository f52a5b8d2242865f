package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * This class defines abstract support methods for query arguments. The
 * <code>evalStringArg(ExecutionContext, int)</code>,
 * <code>evalIntArg(ExecutionContext, int)</code> and
 * <code>evalBoolArg(ExecutionContext, int)</code> methods are for convenience and
 * simply cast the result of evaluating the argument.
 *
 */
public abstract class ParamQuery
   implements Cloneable, FlexQuery, QueryConstants
{
   /**
    * Set once by the constructor; subclasses choose it by calling super with a class constant.
    */
   private Class resultType;

   /**
    * Arguments to this query.
    */
   protected FlexQuery[] args;

   /**
    * Set together with args in withArgs; evalArgs loops up to argCount, not args.length.
    */
   protected int argCount;

   
   public ParamQuery()
   {
      this.resultType = OBJECT_CLASS;
   }

   public ParamQuery(Class resultType)
   {
      this.resultType = resultType;
   }

   /**
    * Return a new instance of this query with the specfied arguments.
    *
    * @param args arguments to this query.
    * @return a clone of this query that operates on the given arguments.
    */
   public final FlexQuery withArgs(FlexQuery[] args) throws FlexQueryException
   {
      try {
         // Object.clone is shallow: the registered prototype keeps its own args while each copy
         // gets new ones, and all other fields are shared.
         ParamQuery r = (ParamQuery) clone();
         // The given array is stored, not copied, so later changes by the caller show through; a
         // null array throws NullPointerException on the next line.
         r.args = args;
         r.argCount = args.length;
         r.argsBound();
         return r;
      } catch( CloneNotSupportedException e ) {
         // Only the text of the exception is kept; it is not chained as a cause.
         throw new FlexQueryException(e.toString());
      }
   }

   /**
    * Called on the copy that withArgs returns, once args and argCount are set. Subclasses that
    * also keep the arguments under other field names set those here; by default there are none.
    */
   protected void argsBound()
   {
   }

   /**
    * Return a span descriptor for error messages.
    *
    * @return a Span detailing the location of this query.
    */
   public Span getDescriptor() { return null; }

   /**
    * Return the result type of this query.
    *
    * @return the result type of the query.
    */
   public Class getResultType() { return resultType; }

   /**
    * Return <b>true</b> if this query is applicable to the given context.
    *
    * @param context execution context
    * @throws FlexQueryException when processing fails
    * @return <b>true</b> if applicable.
    */
   public boolean isApplicable(ExecutionContext context) throws FlexQueryException
   {
      // Not applicable by default; a subclass that should match a context must override this.
      return false;
   }

   /**
    * Return an instance of the query bound to the given context.
    *
    * @param context execution context
    * @throws FlexQueryException on error during processing
    * @return this query
    */
   public FlexQuery bind(ExecutionContext context) throws FlexQueryException
   {
      return this;
   }

   /**
    * Evaluate the arguments and store them in an array.
    *
    * @param context execution context
    * @return an array of all the evaluated arguments.
    */
   public final Object[] evalArgs(ExecutionContext context) throws SyreNixException
   {
      // Zero arguments give an empty array; arguments are evaluated left to right, and the first
      // failure stops the rest.
      Object[] vals = new Object[argCount];
      for( int i = 0; i < argCount; i++)
         vals[i] = args[i].evaluate(context);
      return vals;
   }

   /**
    * Return the value of the nth argument.
    *
    * @param context execution context
    * @param n 0-based argument position
    * @return nth argument value.
    */
   public final Object evalArg(ExecutionContext context, int n) throws SyreNixException
   {
      // n is not range-checked; an index outside 0..argCount-1 throws
      // ArrayIndexOutOfBoundsException.
      return args[n].evaluate(context);
   }

   /**
    * Return the value of the nth argument as a String.
    *
    * @param context execution context
    * @param n 0-based index of argument
    * @return a String object corresponding to the nth argument.
    */
   public final String evalStringArg(ExecutionContext context, int n) throws SyreNixException
   {
      // A non-String result throws ClassCastException; a null result is returned as null.
      return (String) args[n].evaluate(context);
   }

   /**
    * Return the integer value of the nth argument to this function.
    *
    * @param context execution context
    * @param n 0-based index of an argument
    * @return integer value evaluated from the nth argument.
    * @throws SyreNixException when processing fails.
    */
   public final int evalIntArg(ExecutionContext context, int n) throws SyreNixException
   {
      // A null result throws NullPointerException; fractions are truncated by intValue, so 2.7
      // gives 2.
      return ((Number)args[n].evaluate(context)).intValue();
   }

   
   /**
    * Return a boolean value for the nth argument to this function.
    *
    * @param context execution context
    * @param n 0-based index of an argument
    * @return value of the nth argument as a <b>primitive</b> boolean.
    * @throws SyreNixException when processing fails.
    */
   public final boolean evalBoolArg(ExecutionContext context, int n) throws SyreNixException
   {
      // A null result throws NullPointerException and a non-Boolean result throws
      // ClassCastException.
      return ((Boolean)args[n].evaluate(context)).booleanValue();
   }
}
