/*
 * Runs a subquery at evaluation time: a string argument is resolved into a FlexQuery through the
 * execution context, a FlexQuery argument is used as it is, and the result of
 * ExecutionContext.evaluateQuery is returned. The string form is bound under both execFlexQuery
 * and execSubquery.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        execFlexQuery(<String>expr),
        execSubquery(<String>expr),
        execFlexQuery(<FlexQuery>query),
    </pre>
 */

public final class ExecFlexQueryFunction extends ExpressionNode {
  static private final String functionName = "execFlexQuery";

  public ExecFlexQueryFunction() {
  }

  /** Static method for registrating 'execFlexQuery' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerExecFlexQuery(FlexQueryRunner qr) {
    ExecFlexQueryFunction me = new ExecFlexQueryFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING },
         new String[] { "expr" });
    // Register the function also under an alternative name.
    qr.bind(me, "execSubquery", null,
         new Class[] { TYPE_STRING },
         new String[] { "expr" },
         1);
    qr.bind(me, functionName, null,
         new Class[] { TYPE_FLEX_QUERY },
         new String[] { "query" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Object arg = arguments[0].evaluate(qc);
    FlexQuery fq;
    if (arg instanceof String)
    {
      try
      {
        fq = qc.resolve((String)arg);
      }
      catch (FlexQueryException e)
      {
        // The parse error keeps its own details but gets a label marking it as a subquery problem
        // before it is rethrown to the caller.
        e.label = "Invalid subquery expression";
        throw e;
      }
    }
    else
      fq = (FlexQuery)arg;
    // Covers a null FlexQuery argument as well as any null result from resolve for the string
    // form.
    if (fq == null)
      throw new SyreNixException("Empty subquery expression !");
    Object result = qc.evaluateQuery(fq);
    return result;
  }
}
