/*
 * Lets an expression pass a boolean subexpression as a query object instead of its value. evaluate
 * returns the argument query itself without running it.
 */
package com.syrenix.builtin.query;

import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;

/**
 * Returns its boolean argument unevaluated, as a BooleanQuery object.
 */

public final class BooleanQueryFunction extends ParamQuery
{
  public BooleanQueryFunction()
  {
    super(BOOLEAN_QUERY_CLASS);
  }

  public static void register(QueryFactory reg)
  {
    reg.defineDefault("BooleanQuery",new ArgSpec[] {
      new ArgSpec("b",BOOLEAN_CLASS,8)
    },null,new BooleanQueryFunction());
  }

  @Override
  public boolean isApplicable(ExecutionContext ctx)
  {
    // Always true, because the argument is never run here and its own applicability is not
    // consulted.
    return true;
  }

  public Object evaluate(ExecutionContext ctx)
  {
    return args[0];
  }
}
