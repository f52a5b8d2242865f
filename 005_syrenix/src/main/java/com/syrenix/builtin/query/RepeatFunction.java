package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

/**
 * Evaluates the boolean query given until it is false
 * (starting from the current evaluation context).
 * Returns the number of times the query was true, so
 * if it is false at the very first evaluation (or the query is
 * <code>null</code>), returns <code>0</code>.
 * <ul>
 *   <li>query - boolean query to be evaluated</li>
 *   <li>return (integer) this function returns the number of repetitions</li>
 * </ul>
 */

public final class RepeatFunction extends IntegerQuery
{
  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("repeat",new QueryParameter[] {
      BuiltinParams.query
    },null,new RepeatFunction());
  }

  /**
   * Each evaluation runs in the same context, so the condition must change some state to ever
   * become false.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    FlexQuery fq=(FlexQuery)arguments[0].evaluate(ctx);
    int n=0;
    // A null query yields 0. There is no iteration limit; the loop returns only once the condition
    // evaluates false.
    if (fq!=null)
      while (ctx.evaluateCondition(fq)) n++;
    return ArrayConstants.valueOf(n);
  }
}
