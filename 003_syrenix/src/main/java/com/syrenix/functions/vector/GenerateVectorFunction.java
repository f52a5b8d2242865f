/*
 * Maps each element of a source through a subquery and collects the results, in source order, into
 * a new Vector. The source may be an array, a Vector or an Enumeration. The subquery arrives
 * either as a FlexQuery or as an expression string that is parsed with resolve. Before each
 * evaluation, the context variable "_element" is set to the current element, which is how the
 * subquery reads it. Array and Vector sources accept optional fromIndex and toIndex bounds;
 * Enumeration sources are always read to the end.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

public final class GenerateVectorFunction extends FunctionBase
{
   private static final String GENERATE_VECTOR_NAME = "generateVector";

   public GenerateVectorFunction() {
      super(VECTOR_TYPE);
   }

   public static void register(FunctionRegistry registry) {
      GenerateVectorFunction instance = new GenerateVectorFunction();
      // Fourteen signatures are registered: array and Vector sources with a query or a string,
      // each alone, with fromIndex, or with both bounds, plus Enumeration with a query or a
      // string.
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
                      new Class[] { OBJECT_ARRAY_TYPE, FLEX_QUERY_TYPE },
                      new String[] {"source", "subquery" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
                      new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE },
                      new String[] {"source", "subqueryExpr" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
                      new Class[] { OBJECT_ARRAY_TYPE, FLEX_QUERY_TYPE, INTEGER_TYPE },
                      new String[] {"source", "subquery", "fromIndex" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE, INTEGER_TYPE },
              new String[] {"source", "subqueryExpr", "fromIndex" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
                      new Class[] { OBJECT_ARRAY_TYPE, FLEX_QUERY_TYPE, INTEGER_TYPE, INTEGER_TYPE },
                      new String[] {"source", "subquery", "fromIndex", "toIndex" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { OBJECT_ARRAY_TYPE, STRING_TYPE, INTEGER_TYPE, INTEGER_TYPE },
              new String[] {"source", "subqueryExpr", "fromIndex", "toIndex" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, FLEX_QUERY_TYPE },
              new String[] {"source", "subquery" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, STRING_TYPE },
              new String[] {"source", "subqueryExpr" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, FLEX_QUERY_TYPE, INTEGER_TYPE },
              new String[] {"source", "subquery", "fromIndex" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, STRING_TYPE, INTEGER_TYPE },
              new String[] {"source", "subqueryExpr", "fromIndex" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, FLEX_QUERY_TYPE, INTEGER_TYPE, INTEGER_TYPE },
              new String[] {"source", "subquery", "fromIndex", "toIndex" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { VECTOR_TYPE, STRING_TYPE, INTEGER_TYPE, INTEGER_TYPE },
              new String[] {"source", "subqueryExpr", "fromIndex", "toIndex" }, 1);
      registry.defineMethodWithDefault(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { ENUMERATION_TYPE, FLEX_QUERY_TYPE },
              new String[] {"source", "subquery" });
      registry.defineMethod(instance, GENERATE_VECTOR_NAME, null,
              new Class[] { ENUMERATION_TYPE, STRING_TYPE },
              new String[] {"source", "subqueryExpr" }, 1);
   }

   public Object evaluate(ExecutionContext evalContext)
            throws SyreNixException {
      Object source = arguments[0].evaluate(evalContext);
      // Holds the subquery argument, which is either a FlexQuery to use directly or an expression
      // string to parse.
      Object third = arguments[1].evaluate(evalContext);
      FlexQuery subquery;

      if (third instanceof FlexQuery) {
         subquery = (FlexQuery)third;
      } else {
         String expr = (String)third;

         try {
            subquery = evalContext.resolve(expr);
         } catch (FlexQueryException ex) {
            // The parse exception is replaced by a SyreNixException that joins a message, the
            // expression and the parser's message.
            throw new SyreNixException(StringUtils.join("Invalid subquery expression", expr, ex.getMessage()));
         }
         
         // resolve may return null; that case is reported separately from a parse error.
         if (subquery == null)
            throw new SyreNixException("Empty subquery expression !");
      }

      // A null source, or a source of any other type, yields this empty Vector.
      Vector resultVector =  new Vector();

      if (source != null) {
         // The variable is fetched once and reused for every element; after the loop it still
         // holds the last element visited.
         FlexVar elemVar =  evalContext.getVar("_element", 0);
         Object value;
   
         if (source instanceof Object[]) {
            Object[] array = (Object[])source;
   
            // fromIndex defaults to 0 and a negative one counts as 0; toIndex is capped at the length.
            // A 4-element array with indexes 1 and 10 yields values for elements 1 to 3.
            int fromIdx = argumentCount > 2 ? Math.max(evaluateInt(evalContext, 2), 0) : 0;
            // If toIndex is not above the clamped fromIndex, the loop does not run, so a fromIndex
            // past the end gives an empty result.
            int toIdx = argumentCount > 3 ? Math.min(evaluateInt(evalContext, 3), array.length) : array.length;
   
            for (int i = fromIdx; i < toIdx; i++) {
               elemVar.setValue(array[i]);
               // Every element's subquery runs in the same context, so the element variable is the
               // only thing that changes between runs.
               value = evalContext.evaluateQuery(subquery);
               // Each result is passed to Disposable.dispose before it is stored, giving one entry
               // per visited element.
               Disposable.dispose(value);
               resultVector.add(value);
            }
         } else if (source instanceof Vector) {
            Vector vector = (Vector)source;
            
            // The clamping matches the array case: for a Vector of size 5, fromIndex -2 and
            // toIndex 3 visit elements 0, 1 and 2.
            int fromIdx = argumentCount > 2 ? Math.max(evaluateInt(evalContext, 2), 0) : 0;
            int toIdx = argumentCount > 3 ? Math.min(evaluateInt(evalContext, 3), vector.size()) : vector.size();
            
            for (int i = fromIdx; i < toIdx; i++) {
               elemVar.setValue(vector.get(i));
               value = evalContext.evaluateQuery(subquery);
               Disposable.dispose(value);
               resultVector.add(value);
            }
         } else if (source instanceof Enumeration) {
            // The Enumeration is read to exhaustion, so the caller cannot walk it again
            // afterwards.
            Enumeration enumer = (Enumeration)source;
            while (enumer.hasMoreElements()) {
               elemVar.setValue(enumer.nextElement());
               value = evalContext.evaluateQuery(subquery);
               Disposable.dispose(value);
               resultVector.add(value);
            }
         }
      }

      return resultVector;
   }

}
