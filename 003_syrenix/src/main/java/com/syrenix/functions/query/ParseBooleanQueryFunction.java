/*
 * Parses an expression string into a FlexQuery and returns it without running it. First,
 * TypeUtils.checkReturnType requires that the query yields BOOLEAN_TYPE. The result is declared as
 * BOOLEAN_QUERY_TYPE, the parameter type that execBooleanQuery and repeat are registered with.
 */
package com.syrenix.functions.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.compiler.TypeUtils;

public final class ParseBooleanQueryFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      ParseBooleanQueryFunction instance = new ParseBooleanQueryFunction();
      registry.defineMethodWithDefault(instance, "parseBooleanQuery", null, new Class[] { STRING_TYPE },
                      new String[] {"expr" });
   }

   public ParseBooleanQueryFunction() {
      super(BOOLEAN_QUERY_TYPE);
   }

   public Object evaluate(ExecutionContext evalContext)
                   throws SyreNixException {
      String expr = (String)arguments[0].evaluate(evalContext);

      try {
         FlexQuery query = evalContext.resolve(expr);

         // The type check sits inside the try, so a FlexQueryException from either resolve or this
         // check gets the same label.
         TypeUtils.checkReturnType(query, BOOLEAN_TYPE);

         return query;
      } catch (FlexQueryException ex) {
         ex.label = "Invalid subquery expression";
         throw ex;
      }
   }

}
