package com.syrenix.functions.vector;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class IsEmptyFunction extends BooleanFunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new IsEmptyFunction(), "isEmpty", null, new Class[] { VECTOR_TYPE },
                      new String[] {"v" });
   }

   public Object evaluate(EvaluationContext evalContext)
            throws SyrenixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);

      // A null vector is reported as SyrenixException rather than treated as empty.
      try {
         return v.isEmpty() ? Boolean.TRUE : Boolean.FALSE;
      } catch (NullPointerException ex) {
         throw new SyrenixException("Null Vector object !");
      }
   }

}
