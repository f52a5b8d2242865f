/*
 * Executes a query given either as an expression string or as an already built FlexQuery. A string
 * is first parsed through evalContext.resolve. The string form is registered as both execFlexQuery
 * and execSubquery, and the FlexQuery form only as execFlexQuery.
 */
package com.syrenix.functions.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * <b>execFlexQuery</b> (alias: execSubquery) function used to execute an equivalent FlexQuery Expression
 * represented by its argument Object and then returns its result value.<p>
 * Syntax: <p> execFlexQuery(<i>expression</i>) <br>
 *         execFlexQuery(<i>query</i>)
 *  
 */
public final class ExecFlexQueryFunction extends FunctionBase
{
   private static final String EXEC_FLEX_QUERY_NAME = "execFlexQuery";

   public static void register(FunctionRegistry registry) {
      ExecFlexQueryFunction instance = new ExecFlexQueryFunction();
      registry.defineMethodWithDefault(instance, EXEC_FLEX_QUERY_NAME, null, new Class[] { STRING_TYPE },
                      new String[] {"expr" });
      registry.defineMethod(instance, "execSubquery", null, new Class[] { STRING_TYPE },
                      new String[] {"expr" }, 1);
      registry.defineMethodWithDefault(instance, EXEC_FLEX_QUERY_NAME, null, new Class[] { FLEX_QUERY_TYPE },
                      new String[] {"query" });
   }

   public Object evaluate(ExecutionContext evalContext)
                                    throws SyreNixException {
      Object param = arguments[0].evaluate(evalContext);
      FlexQuery query;

      // Dispatch is on the runtime type: a String is parsed, and anything else is cast to
      // FlexQuery.
      if (param instanceof String) {
         try {
            query = evalContext.resolve((String)param);
         } catch (FlexQueryException ex) {
            // The same exception object is rethrown after its label is set, so the parser's own
            // details are kept.
            ex.label = "Invalid subquery expression";
            throw ex;
         }
      } else query = (FlexQuery)param;

      // This covers both a null argument value (null is not a String, so the cast yields null) and
      // a resolve call that returns null.
      if (query == null)
         throw new SyreNixException("Empty subquery expression !");

      return evalContext.evaluateQuery(query);
   }

}
