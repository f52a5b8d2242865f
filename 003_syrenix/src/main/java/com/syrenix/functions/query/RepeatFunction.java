/*
 * Tests a boolean query again and again in the current context, counting the passes, and returns
 * that count as a boxed int. The loop stops only when evalContext.test returns false.
 */
package com.syrenix.functions.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

public final class RepeatFunction extends ObjectFunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new RepeatFunction(), "repeat", null,
                      new Class[] { BOOLEAN_QUERY_TYPE },
                      new String[] {"query" });
   }

   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      FlexQuery condition = (FlexQuery)arguments[0].evaluate(evalContext);
      int count = 0;

      // A null query skips the loop entirely and gives 0.
      if (condition != null)
         while (evalContext.test(condition))
            count++;

      return ArrayUtil.boxInt(count);
   }

}
