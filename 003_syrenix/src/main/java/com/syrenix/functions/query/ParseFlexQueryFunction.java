/*
 * Parses an expression string into a FlexQuery and returns the query object unexecuted, typed as
 * FLEX_QUERY_TYPE. Unlike the boolean variant, no result type is checked.
 */
package com.syrenix.functions.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

public final class ParseFlexQueryFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      ParseFlexQueryFunction instance = new ParseFlexQueryFunction();
      registry.defineMethodWithDefault(instance, "parseFlexQuery", null, new Class[] { STRING_TYPE },
                      new String[] {"expr" });
   }

   public ParseFlexQueryFunction() {
      super(FLEX_QUERY_TYPE);
   }

   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      String expr = (String)arguments[0].evaluate(evalContext);
      
      try {
         // Whatever resolve returns is passed through unchecked; only a FlexQueryException is
         // labelled and rethrown.
         return evalContext.resolve(expr);
      } catch (FlexQueryException ex) {
         ex.label = "Invalid subquery expression";
         throw ex;
      }
   }

}
