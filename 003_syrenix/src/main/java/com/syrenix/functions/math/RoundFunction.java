/*
 * Rounds a numeric argument, either with a precision given as an integer or without one. Both
 * forms are registered as "round" on one shared instance, and the result is always returned as a
 * Double.
 */
package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.ui.ArrayUtil;

public final class RoundFunction extends NumberQuery
{
   private static final String ROUND_NAME = "round";

   public static void register(FunctionRegistry registry) {
      RoundFunction instance = new RoundFunction();
      registry.defineMethodWithDefault(instance, ROUND_NAME, null, new Class[] { NUMBER_TYPE, INTEGER_TYPE },
                      new String[] {"value", "precision" });
      registry.defineMethodWithDefault(instance, ROUND_NAME, null, new Class[] { NUMBER_TYPE },
                      new String[] {"value" });
   }

   public Object evaluate(ExecutionContext evalContext)
                                       throws SyreNixException {
      // The first argument must evaluate to a Number; it is widened to double before rounding.
      double value = ((Number) arguments[0].evaluate(evalContext)).doubleValue();

      // The argument count selects the form: two arguments use ArrayUtil.roundTo with the second
      // argument as the precision, and one argument uses ArrayUtil.round.
      return new Double(argumentCount > 1
                        ? ArrayUtil.roundTo(value, evaluateInt(evalContext, 1))
                        : ArrayUtil.round(value));
   }

}
