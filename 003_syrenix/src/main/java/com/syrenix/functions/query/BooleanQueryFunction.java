package com.syrenix.functions.query;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Library function <i>BooleanQuery</i> that returns its argument expression itself,
 * unevaluated, as a boolean query.
 *  
 */
public final class BooleanQueryFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new BooleanQueryFunction(), "BooleanQuery", null,
                      new Class[] { BOOLEAN_TYPE }, new String[] {"b" });
   }

   public BooleanQueryFunction() {
      super(BOOLEAN_QUERY_TYPE);
   }

   /**
    * Being lazy, this function never evaluates its argument expression.
    */
   public boolean isLazy()
   {
      return true;
   }

   /**
    * @see com.syrenix.api.flexquery.FlexQuery#evaluate(com.syrenix.api.flexquery.ExecutionContext)
    * 
    * @param evalContext is the evaluation context by default
    * 
    * @return the result object
    */
   public Object evaluate(ExecutionContext evalContext) {
      // Returns the argument query itself. Callers such as repeat and execBooleanQuery evaluate it
      // later.
      return arguments[0];
   }

}
