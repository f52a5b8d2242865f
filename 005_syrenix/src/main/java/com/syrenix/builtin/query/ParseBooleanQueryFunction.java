package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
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

public final class ParseBooleanQueryFunction extends ParamQuery
{
  public ParseBooleanQueryFunction()
  {
    super(BOOLEAN_QUERY_CLASS);
  }

  public static void register(QueryFactory reg)
  {
    reg.defineDefault("parseBooleanQuery",new ArgSpec[] {
      BuiltinParams.expr
    },null,new ParseBooleanQueryFunction());
  }

  /**
   * The expression is parsed with a boolean result type expected. The exception carries the same
   * context label as the other parse functions.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    String expr=(String)args[0].evaluate(ctx);
    try {
      return ctx.parseQuery(expr,BOOLEAN_CLASS);
    }
    catch (FlexQueryException e) {
      // The same exception is rethrown after setting its context.
      e.label="Invalid subquery expression";
      throw e;
    }
  }
}
