package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.builtin.BuiltinParams;

/**
 * Parses string expression as FlexQuery expression
 * and returns the resulting object.
 * <ul>
 *   <li>expr - arbitrary FlexQuery expression</li>
 *   <li>return (FlexQuery) parsed FlexQuery (exception is thrown
 *                             if parsing failed)</li>
 * </ul>
 */

public final class ParseFlexQueryFunction extends ArgumentQuery
{
  public ParseFlexQueryFunction()
  {
    super(FLEX_QUERY_TYPE);
  }

  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("parseFlexQuery",new QueryParameter[] {
      BuiltinParams.expr
    },null,new ParseFlexQueryFunction());
  }

  /**
   * Unlike execSubquery, a null parse result is returned as it is rather than raising an error.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    String expr=(String)arguments[0].evaluate(ctx);
    try {
      return ctx.parseFlexQuery(expr);
    }
    catch (FlexQueryException e) {
      // The same exception is rethrown after setting its context.
      e.context="Invalid subquery expression";
      throw e;
    }
  }
}
