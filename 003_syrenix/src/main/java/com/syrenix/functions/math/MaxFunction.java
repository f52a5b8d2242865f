package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

/**
 * <b>max</b> function used to get the max between two arguments following the control of same class method
 * <br>
 * e.g. max(2, 3) <br>
 * max("Tom", "James") <br>
 * max(5.6, 9.0) etc.
 * 
 */
public final class MaxFunction extends FunctionBase
{
   /**
    * register max Function by the registry.
    * 
    * @param registry is the registry for registering Function.
    */
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new MaxFunction(), "max", null,
                      new Class[] { OBJECT_TYPE, OBJECT_TYPE },
                      new String[] {"o1", "o2" });
   }

   /**
    * Create an instance of MaxFunction.
    */
   public MaxFunction() {
   }

   /**
    * @see com.syrenix.api.flexquery.FlexQuery#evaluate(ExecutionContext)
    * 
    * @param evalContext is the evaluation context by default
    * 
    * @return the result object
    */
   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      // Both arguments are always evaluated, first then second, before comparing.
      Object result1 = arguments[0].evaluate(evalContext);
      Object result2 = arguments[1].evaluate(evalContext);
      
      // On a tie the first argument wins. Min and compare use the same compare call with false, so
      // all three agree on ordering.
      return ArrayUtil.compare(result1, result2, false) >= 0 ? result1 : result2;
   }

}
