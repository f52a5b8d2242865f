/*
 * Copies a range of a Vector's elements into a new Vector and leaves the source unchanged. A null
 * Vector yields null rather than an empty result.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class SubVectorFunction extends FunctionBase
{
   private static final String SUB_VECTOR_NAME = "subVector";

   public SubVectorFunction() {
      super(VECTOR_TYPE);
   }

   public static void register(FunctionRegistry registry) {
      SubVectorFunction instance = new SubVectorFunction();
      registry.defineMethodWithDefault(instance, SUB_VECTOR_NAME, null,
            new Class[] { VECTOR_TYPE, INTEGER_TYPE }, new String[] {"v", "fromIndex" });
      registry.defineMethodWithDefault(instance, SUB_VECTOR_NAME, null,
            new Class[] { VECTOR_TYPE, INTEGER_TYPE, INTEGER_TYPE }, new String[] {"v", "fromIndex", "toIndex" });
   }

   public Object evaluate(ExecutionContext evalContext)
            throws SyreNixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);
      if (v == null) return null;
      
      int nElems = v.size();
      Vector result = new Vector();
      
      int fromIdx = evaluateInt(evalContext, 1);
      // A fromIndex at or past the end gives an empty result without evaluating toIndex; a
      // negative fromIndex counts as 0.
      if (fromIdx < nElems) {
         if (fromIdx < 0) fromIdx = 0;
         
         // toIndex defaults to the size and is capped there; a toIndex at or below fromIdx gives
         // an empty result. For size 4, subVector(v, -1, 2) copies elements 0 and 1.
         int toIdx = argumentCount == 3 ? evaluateInt(evalContext, 2) : nElems; 
         if (toIdx > nElems) toIdx = nElems;
         
         for (int i = fromIdx; i < toIdx; i++)
            result.add(v.get(i));
      }
      
      return result;
   }

}
