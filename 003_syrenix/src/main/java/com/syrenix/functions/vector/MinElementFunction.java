/*
 * Finds the smallest element of a Vector as ordered by ArrayUtil.compare. It scans from the last
 * index down to the first and returns null for an empty Vector.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

public final class MinElementFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      MinElementFunction instance = new MinElementFunction();
      registry.defineMethodWithDefault(instance, "minElement", null, new Class[] { VECTOR_TYPE },
                      new String[] {"v" });
   }

   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      Object result = null;
      Vector v = (Vector)arguments[0].evaluate(evalContext);

      int nElems = v.size();
      Object elem;
      // The comparison is strict, so on ties the element met first in the scan wins, which is the
      // one with the highest index. For [3, 1, 1], index 2 is kept.
      while (--nElems >= 0) {
         elem = v.get(nElems);
         if (result == null || ArrayUtil.compare(result, elem, false) > 0)
            result = elem;
      }

      // An empty Vector leaves the loop unrun and returns null.
      return result;
   }

}
