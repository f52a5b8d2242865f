/*
 * Builds an ArgumentList that pairs the call's argument queries with their evaluated values, and
 * registers it under the name "ArgumentList". During binding, if every argument reports
 * isConstant, the values are computed once and the call is replaced by a ValueQuery that holds the
 * finished list. Otherwise the function stays in the query tree, and evaluate rebuilds the list
 * each time it runs.
 */
package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ValueQuery;

public final class ArgumentListFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new ArgumentListFunction(), "ArgumentList", null, new Class[] { null }, null);
   }

   public ArgumentListFunction() {
      super(ARGUMENT_LIST_TYPE);
   }

   /**
    * Returns the inherited arguments array itself, not a copy.
    */
   public FlexQuery[] getArguments()
   {
      return arguments;
   }

   public FlexQuery bind(ExecutionContext evalContext)
                                    throws FlexQueryException {
      // the list is evaluated in advance only when every argument is lazy
      for (int i = argumentCount; --i >= 0; )
         if (!arguments[i].isConstant())
            return this;

      // This point is reached only when every argument is constant; with zero arguments the list
      // is empty.
      Object[] argValues = new Object[argumentCount] ;
      FlexQuery arg;
      
      for (int j = 0; j < argumentCount; j++) {
         arg = arguments[j];
         try {
            argValues[j] = arg.evaluate(evalContext);
         } catch (SyreNixException ex) {
            // A failure is rethrown as a FlexQueryException carrying the descriptor of the
            // argument that failed, so bind-time errors name that argument.
            throw new FlexQueryException(ex, arg.getDescriptor());
         }
      }
      
      return new ValueQuery(new ArgumentList(arguments, argValues), ARGUMENT_LIST_TYPE); 
   }

   public Object evaluate(ExecutionContext evalContext)
                                       throws SyreNixException {
      // Unlike bind, nothing is wrapped here: a SyreNixException from any argument propagates
      // unchanged.
      Object[] argValues = new Object[argumentCount] ;
      
      for (int i = 0; i < argumentCount; i++) 
         argValues[i] = arguments[i].evaluate(evalContext);
      
      return new ArgumentList(arguments, argValues) ;
   }

}
