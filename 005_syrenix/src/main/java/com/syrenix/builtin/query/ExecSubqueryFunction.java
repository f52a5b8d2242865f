package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.builtin.BuiltinParams;

/**
 * Parses the string expression given as a FlexQuery and executes
 * the query with the current evaluation context.
 * An exception is thrown if the expression cannot be parsed
 * or gives no query.
 * <ul>
 *   <li>expr - string expression which gives FlexQuery</li>
 *   <li>return (object) this function returns the result of the subquery</li>
 * </ul>
 */

public final class ExecSubqueryFunction extends ParamQuery
{
  public static void register(QueryFactory reg)
  {
    // The name "execFlexQuery" is also registered by ExecFlexQueryFunction with a FlexQuery
    // parameter. This version takes a string expression.
    reg.defineMany(new String[] { "execFlexQuery","execSubquery" },
      new ArgSpec[] {
        BuiltinParams.expr
      },new int[] { 2,3 },null,new ExecSubqueryFunction());
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    String expr=(String)args[0].evaluate(ctx);
    FlexQuery fq;
    try {
      fq=ctx.parseFlexQuery(expr);
    }
    catch (FlexQueryException e) {
      // The same exception is rethrown, labelled with the subquery context.
      e.label="Invalid subquery expression";
      throw e;
    }
    // A parse that yields no query is an error here, never a null result.
    if (fq==null)
      throw new SyreNixException("Empty subquery expression !");
    return ctx.execute(fq);
  }
}
