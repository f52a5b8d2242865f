/*
 * Deletes one element by position from the Vector argument itself rather than from a copy, so
 * every holder of that Vector sees the change.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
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

   public Object evaluate(ExecutionContext evalContext)
            throws SyreNixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);
      
      // Removes in place and returns the same vector. An index outside 0..size-1 leaves it
      // unchanged. A null vector is reported as SyreNixException.
      try {
         int idx = evaluateInt(evalContext, 1);
         // For a Vector of size 3, index 3 is ignored; index 1 removes that element, and the one
         // at index 2 shifts down to index 1.
         if (idx >= 0 && idx < v.size())
            v.remove(idx);
      } catch (NullPointerException ex) {
         throw new SyreNixException("Null Vector object !");
      }
      
      return v;
   }

}
