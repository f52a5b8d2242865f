/*
 * Runs a boolean query that is passed in as a value. The argument is evaluated to obtain a
 * FlexQuery object, that object is executed in the same context through evaluateQuery, and its
 * result is returned.
 */
package com.syrenix.functions.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;

public final class ExecBooleanQueryFunction extends BooleanFunctionBase
{
   public static void register(FunctionRegistry registry) {
      ExecBooleanQueryFunction instance = new ExecBooleanQueryFunction();
      registry.defineMethodWithDefault(instance, "execBooleanQuery", null, new Class[] { BOOLEAN_QUERY_TYPE },
                      new String[] {"query" });
   }

   public Object evaluate(ExecutionContext evalContext)
                   throws SyreNixException {
      // This first evaluation yields the query object itself, not its outcome; only the next step
      // runs it.
      FlexQuery query = (FlexQuery)arguments[0].evaluate(evalContext);

      return evalContext.evaluateQuery(query);
   }

}
