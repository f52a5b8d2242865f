/*
 * Returns Boolean.TRUE or Boolean.FALSE depending on whether the Vector argument has no elements.
 * The function is registered as "isEmpty".
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class IsEmptyFunction extends BooleanFunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new IsEmptyFunction(), "isEmpty", null, new Class[] { VECTOR_TYPE },
                      new String[] {"v" });
   }

   public Object evaluate(ExecutionContext evalContext)
            throws SyreNixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);

      // A null vector is reported as SyreNixException rather than treated as empty.
      try {
         // The only dereference inside the try is v.isEmpty(), so the catch fires exactly when the
         // argument evaluated to null.
         return v.isEmpty() ? Boolean.TRUE : Boolean.FALSE;
      } catch (NullPointerException ex) {
         throw new SyreNixException("Null Vector object !");
      }
   }

}
