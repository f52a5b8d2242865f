/*
 * Evaluates two arguments left to right and returns the one that ArrayUtil.compare orders first;
 * the function is registered as "min".
 */
package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

public final class MinFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new MinFunction(), "min", null,
                      new Class[] { OBJECT_TYPE, OBJECT_TYPE },
                      new String[] {"o1", "o2" });
   }

   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      Object result1 = arguments[0].evaluate(evalContext);
      Object result2 = arguments[1].evaluate(evalContext);
      
      // On a tie (compare returns 0) the first argument's value is returned, so min(x, y) with
      // equal values yields x's object.
      return ArrayUtil.compare(result1, result2, false) <= 0 ? result1 : result2;
   }

}
