package com.syrenix.functions.query;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

public final class FlexQueryFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new FlexQueryFunction(), "FlexQuery", null,
                      new Class[] { OBJECT_TYPE }, new String[] {"obj" });
   }

   public FlexQueryFunction() {
      super(FLEX_QUERY_TYPE);
   }

   /**
    * Lazy, so evaluate hands back the argument expression itself as a FlexQuery, unevaluated.
    */
   public boolean isConstant()
   {
      return true;
   }

   public Object evaluate(ExecutionContext evalContext) {
      return arguments[0];
   }

}
