package com.syrenix.builtin.query;

import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;

/**
 * Returns its boolean argument unevaluated, as a BooleanQuery object.
 */

public final class BooleanQueryFunction extends ArgumentQuery
{
  public BooleanQueryFunction()
  {
    super(BOOLEAN_QUERY_TYPE);
  }

  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("BooleanQuery",new QueryParameter[] {
      new QueryParameter("b",BOOLEAN_TYPE,8)
    },null,new BooleanQueryFunction());
  }

  /**
   * This is reported nullable regardless of the argument.
   */
  @Override
  public boolean isNullable(QueryContext ctx)
  {
    return true;
  }

  public Object evaluate(QueryContext ctx)
  {
    // The argument query object itself is returned, never evaluated.
    return arguments[0];
  }
}
