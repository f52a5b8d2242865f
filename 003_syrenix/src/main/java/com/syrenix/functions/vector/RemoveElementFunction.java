package com.syrenix.functions.vector;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class RemoveElementFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      RemoveElementFunction instance = new RemoveElementFunction();
      registry.defineMethodWithDefault(instance, "removeElement", null, new Class[] { VECTOR_TYPE, INTEGER_TYPE },
                      new String[] {"v", "index" });
   }

   public RemoveElementFunction() {
      super(VECTOR_TYPE);
   }

   public Object evaluate(EvaluationContext evalContext)
            throws SyrenixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);
      
      // Removes in place and returns the same vector. An index outside 0..size-1 leaves it
      // unchanged. A null vector is reported as SyrenixException.
      try {
         int idx = evaluateIntArgument(evalContext, 1);
         if (idx >= 0 && idx < v.size())
            v.remove(idx);
      } catch (NullPointerException ex) {
         throw new SyrenixException("Null Vector object !");
      }
      
      return v;
   }

}
