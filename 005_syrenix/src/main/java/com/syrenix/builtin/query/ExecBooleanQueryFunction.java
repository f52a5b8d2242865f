package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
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
  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("execBooleanQuery",new QueryParameter[] {
      BuiltinParams.query
    },null,new ExecBooleanQueryFunction());
  }

  /**
   * The query from the argument is executed, and its result is returned directly as this
   * function's boolean value.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    return ctx.execute((FlexQuery)arguments[0].evaluate(ctx));
  }
}
