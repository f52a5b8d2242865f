package com.syrenix.functions.math;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * <b>compare</b> function used to compare two arguments
 * <br>
 * e.g. compare(2, 3) <br>
 * compare("Tom", "James") <br>
 * compare(5.6, 9.0) etc.
 *  
 */
public final class CompareFunction extends ObjectFunctionBase
{
   /**
    * register CompareFunction by the registry.
    * 
    * @param registry is the registry for registering Function.
    */
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new CompareFunction(), "compare", null,
                      new Class[] { OBJECT_TYPE, OBJECT_TYPE },
                      new String[] {"o1", "o2" });
   }

   /**
    * Create an instance of CompareFunction.
    */
   public CompareFunction() {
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
      // Returns the ArrayUtil.compare result as a boxed int. The first argument is evaluated
      // before the second, because Java evaluates call arguments left to right. The flag matches
      // max and min, so all three order values alike.
      return ArrayUtil.boxInt(ArrayUtil.compare(arguments[0].evaluate(evalContext),
                                                arguments[1].evaluate(evalContext), false));
   }

}
