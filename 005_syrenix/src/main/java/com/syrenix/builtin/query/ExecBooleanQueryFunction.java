/*
 * Runs a boolean query given as an argument and returns the result that the context's execute
 * produces for it.
 */
package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.builtin.BuiltinParams;

/**
 * Evaluates boolean query and returns the result.
 * <ul>
 *   <li>query - boolean query</li>
 *   <li>return (boolean) query result</li>
 * </ul>
 */
public final class ExecBooleanQueryFunction extends BoolQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("execBooleanQuery",new ArgSpec[] {
      BuiltinParams.query
    },null,new ExecBooleanQueryFunction());
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    // Evaluating the argument yields the query object itself, not its truth value. That object is
    // cast to FlexQuery and run through ctx.execute with the same context.
    return ctx.execute((FlexQuery)args[0].evaluate(ctx));
  }
}
