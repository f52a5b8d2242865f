package com.syrenix.builtin.query;

import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;

/**
 * Returns its argument unevaluated, as a FlexQuery object.
 */

public final class FlexQueryFunction extends ArgumentQuery
{
  public FlexQueryFunction()
  {
    super(FLEX_QUERY_TYPE);
  }

  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("FlexQuery",new QueryParameter[] {
      new QueryParameter("obj",OBJECT_TYPE,8)
    },null,new FlexQueryFunction());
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
