package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        parseFlexQuery(expr)
    </pre>
 */

public final class ParseFlexQueryFunction extends ExpressionNode {
  public ParseFlexQueryFunction() {
    // Declare the result type of the function.
    super(TYPE_FLEX_QUERY);
  }

  /** Static method for registrating 'parseFlexQuery' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerParseFlexQuery(FlexQueryRunner qr) {
    qr.bind(new ParseFlexQueryFunction(), "parseFlexQuery", null,
         new Class[] { TYPE_STRING }, new String[] { "expr" });
  }

  /**
   * The expression is only parsed, not executed. The resulting FlexQuery is returned so it can be
   * run later, for example by execFlexQuery.
   */
  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    String expr = (String)arguments[0].evaluate(qc);
    FlexQuery fq;
    try
    {
      fq = qc.resolve(expr);
    }
    catch (FlexQueryException e)
    {
      // The parse error keeps its type and gains a context message before it is rethrown.
      e.label = "Invalid subquery expression";
      throw e;
    }
    // A null result from parseQuery is reported as an error, so this function never returns null.
    if (fq == null)
      throw new SyreNixException("Empty subquery expression !");
    return fq;
  }
}
