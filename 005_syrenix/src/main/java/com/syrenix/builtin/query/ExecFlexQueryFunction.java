package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;

/**
 * Executes the FlexQuery given with the current evaluation context.
 * <ul>
 *   <li>query - FlexQuery to be executed</li>
 *   <li>return (object) this function returns the result of the subquery,
 *                       or <code>null</code> if the query is <code>null</code></li>
 * </ul>
 */

public final class ExecFlexQueryFunction extends ParamQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("execFlexQuery",new ArgSpec[] {
      new ArgSpec("query",FLEX_QUERY_CLASS)
    },null,new ExecFlexQueryFunction());
  }

  /**
   * The query argument is evaluated to obtain a FlexQuery object, which is then run in the same
   * context.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    FlexQuery fq=(FlexQuery)args[0].evaluate(ctx);
    // A null query returns null without executing anything.
    return fq!=null ? ctx.execute(fq):null;
  }
}
