package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;

/**
 * Executes the FlexQuery given with the current evaluation context.
 * <ul>
 *   <li>query - FlexQuery to be executed</li>
 *   <li>return (object) this function returns the result of the subquery,
 *                       or <code>null</code> if the query is <code>null</code></li>
 * </ul>
 */

public final class ExecFlexQueryFunction extends ArgumentQuery
{
  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("execFlexQuery",new QueryParameter[] {
      new QueryParameter("query",FLEX_QUERY_TYPE)
    },null,new ExecFlexQueryFunction());
  }

  /**
   * The query argument is evaluated to obtain a FlexQuery object, which is then run in the same
   * context.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    FlexQuery fq=(FlexQuery)arguments[0].evaluate(ctx);
    // A null query returns null without executing anything.
    return fq!=null ? ctx.execute(fq):null;
  }
}
