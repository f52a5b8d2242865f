package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.ui.ArrayUtil;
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
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("repeat",new ArgSpec[] {
      BuiltinParams.query
    },null,new RepeatFunction());
  }

  /**
   * Each evaluation runs in the same context, so the condition must change some state to ever
   * become false.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    FlexQuery fq=(FlexQuery)args[0].evaluate(ctx);
    int n=0;
    // A null query yields 0. There is no iteration limit; the loop returns only once the condition
    // evaluates false.
    if (fq!=null)
      while (ctx.evaluateCondition(fq)) n++;
    return ArrayUtil.boxInt(n);
  }
}
