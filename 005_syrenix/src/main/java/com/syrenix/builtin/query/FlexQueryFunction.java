/*
 * Returns its single argument as an unevaluated query object, so an expression can pass a query
 * rather than its value.
 */
package com.syrenix.builtin.query;

import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;

/**
 * Returns its argument unevaluated, as a FlexQuery object.
 */

public final class FlexQueryFunction extends ParamQuery
{
  public FlexQueryFunction()
  {
    super(FLEX_QUERY_CLASS);
  }

  public static void register(QueryFactory reg)
  {
    reg.defineDefault("FlexQuery",new ArgSpec[] {
      new ArgSpec("obj",OBJECT_CLASS,8)
    },null,new FlexQueryFunction());
  }

  @Override
  public boolean isApplicable(ExecutionContext ctx)
  {
    // Always true, since the argument is never evaluated here.
    return true;
  }

  public Object evaluate(ExecutionContext ctx)
  {
    return args[0];
  }
}
