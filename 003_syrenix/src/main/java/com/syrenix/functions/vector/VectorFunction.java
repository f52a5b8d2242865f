/*
 * Builds a Vector from the call's arguments, in order. Enumeration and Iterator arguments are
 * expanded into their elements; every other value becomes one element. Disposable values and
 * Object arrays first go through dispose or disposeAll.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class VectorFunction extends FunctionBase
{
   public static void register(FunctionRegistry registry) {
      registry.defineMethodWithDefault(new VectorFunction(), "Vector", null, new Class[] { null }, null);
   }

   public VectorFunction() {
      super(VECTOR_TYPE);
   }

   public Object evaluate(ExecutionContext evalContext)
                                       throws SyreNixException {
      Object[] values = evaluateArguments(evalContext);
      Vector v;
      int nElems = values.length;
      Object value;
      
      // Presizing happens only above 10 arguments, and it is just an initial capacity, so expanded
      // Enumerations can still grow the Vector.
      if (nElems > 10) v = new Vector(nElems);
      else v = new Vector();
      
      for (int i = 0; i < nElems; i++) {
         value = values[i];
         // The else-if order gives Disposable priority: a value that is both Disposable and an
         // Enumeration is disposed and added whole, not expanded.
         if (value instanceof Disposable)
           ((Disposable)value).dispose();
         else if (value instanceof Object[])
            Disposable.disposeAll((Object[])value);
         else if (value instanceof Enumeration) {
            Enumeration e = (Enumeration)value;
            while (e.hasMoreElements())
               v.add(e.nextElement());
            // continue skips the add below, so only the elements are stored: Vector(1, e), where e
            // yields a and b, gives {1, a, b}.
            continue;
         } else if (value instanceof Iterator) {
            Iterator iter = (Iterator)value;
            while (iter.hasNext())
               v.add(iter.next());
            continue;
         }
         
         v.add(value);
      }

      return v;
   }

}
