package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.builtin.BuiltinParams;

/**
 * Parses string expression as FlexQuery expression with boolean result type
 * and returns the BooleanQuery object.
 * <ul>
 *   <li>expr - arbitrary FlexQuery expression with boolean type result</li>
 *   <li>return (BooleanQuery) parsed boolean query (exception is thrown
 *                             if parsing failed)</li>
 * </ul>
 */

public final class ParseBooleanQueryFunction extends ArgumentQuery
{
  public ParseBooleanQueryFunction()
  {
    super(BOOLEAN_QUERY_TYPE);
  }

  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("parseBooleanQuery",new QueryParameter[] {
      BuiltinParams.expr
    },null,new ParseBooleanQueryFunction());
  }

  /**
   * The expression is parsed with a boolean result type expected. The exception carries the same
   * context label as the other parse functions.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    String expr=(String)arguments[0].evaluate(ctx);
    try {
      return ctx.parseQuery(expr,BOOLEAN_TYPE);
    }
    catch (FlexQueryException e) {
      // The same exception is rethrown after setting its context.
      e.context="Invalid subquery expression";
      throw e;
    }
  }
}
