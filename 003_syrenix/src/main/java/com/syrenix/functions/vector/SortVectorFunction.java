/*
 * Sorts a Vector in place by keys that a key query computes for each element, and can optionally
 * drop elements whose keys equal a neighbour's. The instance is its own Comparator. evaluate fills
 * keyValues with each element's key, and Collections.sort then calls compare, which looks the keys
 * up in that map. The element variable is either passed explicitly or taken from the context's
 * "_element".
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

public final class SortVectorFunction extends FunctionBase implements Comparator
{
   private static final String SORT_VECTOR_NAME = "sortVector";

   public SortVectorFunction() {
      super(VECTOR_TYPE);
   }

   public static void register(FunctionRegistry registry) {
      SortVectorFunction instance = new SortVectorFunction();
      // Three forms are registered: without elemVar (only together with unique), and with elemVar
      // both with and without unique.
      registry.defineMethod(instance, SORT_VECTOR_NAME, null,
            new Class[] { VECTOR_TYPE, FLEX_QUERY_TYPE, BOOLEAN_TYPE },
            new String[] {"v", "keyQuery", "unique" }, 1);
      registry.defineMethodWithDefault(instance, SORT_VECTOR_NAME, null,
            new Class[] { VECTOR_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE },
            new String[] {"v", "elemVar", "keyQuery", });
      registry.defineMethodWithDefault(instance, SORT_VECTOR_NAME, null,
            new Class[] { VECTOR_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE, BOOLEAN_TYPE },
            new String[] {"v", "elemVar", "keyQuery", "unique" });
   }

   /**
    * Shared by every call on the registered instance; it holds element-to-key pairs only for the
    * sort in progress. Because it is a HashMap keyed by the elements, equal elements share one
    * entry and the last computed key wins.
    */
   private HashMap keyValues = new HashMap();

   /**
    * Sorts on the looked-up keys, not on the elements; an element missing from the map compares
    * with a null key.
    */
   public int compare(Object obj1, Object obj2) {
      return ArrayUtil.compare(keyValues.get(obj1), keyValues.get(obj2), false);
   }

   public Object evaluate(ExecutionContext evalContext)
            throws SyreNixException {
      Vector v = (Vector)arguments[0].evaluate(evalContext);
      if (v == null) return null;
      
      FlexQuery query;
      FlexVar elemVar = null;
      boolean uniqueArg = false;

      Object firstArg = arguments[1].evaluate(evalContext);
      // The runtime type of the second argument picks the form: a FlexVar means the explicit
      // element-variable signature, and the key query then comes third.
      if (firstArg instanceof FlexVar) {
         elemVar = (FlexVar)firstArg;
         query = (FlexQuery)arguments[2].evaluate(evalContext);
         // unique is read only when the full argument count is present; otherwise it stays false.
         if (argumentCount == 4) uniqueArg = evaluateBoolean(evalContext, 3);
      } else {
         query = (FlexQuery)firstArg;
         if (argumentCount == 3) uniqueArg = evaluateBoolean(evalContext, 2);
      }
      
      int nElems = v.size();
      // A key query may call sortVector again: that call sorts with a map of its own and puts
      // this call's map back.
      HashMap outerKeyValues = keyValues;

      // A null key query or an empty Vector leaves the Vector unchanged and never touches the map.
      if (query != null && nElems > 0)
         try {
            if (elemVar == null)
               elemVar = evalContext.getVar("_element", 0);
         
            Object elem, value;
            
            keyValues = new HashMap();
            for (int i = 0; i < nElems; i++) {
               elem = v.get(i);
               elemVar.setValue(elem);
               value = evalContext.evaluateQuery(query);
               keyValues.put(elem, value);
            }
   
            // Collections.sort is stable, so elements with equal keys keep their original relative
            // order.
            Collections.sort(v, this);
   
            // Scans backward and compares each key with the nearest kept key after it; removing
            // i+1 drops the later of two equal neighbours. Keys [1, 1, 2] keep elements 0 and 2,
            // and with the stable sort the survivor is the earliest original element. Removing
            // above i does not shift the indexes still to be visited.
            if (uniqueArg && nElems > 1) {
               int i = nElems;
               Object prevValue, lastValue;
               
               lastValue = keyValues.get(v.get(--i));
   
               while (--i >= 0) {
                  prevValue = keyValues.get(v.get(i));
                  if (ArrayUtil.compare(prevValue, lastValue, false) == 0)
                     v.remove(i + 1);
                  else lastValue = prevValue;
               }
            }
         } finally {
            // Runs even if a key query throws, so the outer call's map is always restored.
            keyValues.clear();
            keyValues = outerKeyValues;
         }

      return v;
   }

}
