package com.syrenix.builtin.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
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

public final class ParseFlexQueryFunction extends ParamQuery
{
  public ParseFlexQueryFunction()
  {
    super(FLEX_QUERY_CLASS);
  }

  public static void register(QueryFactory reg)
  {
    reg.defineDefault("parseFlexQuery",new ArgSpec[] {
      BuiltinParams.expr
    },null,new ParseFlexQueryFunction());
  }

  /**
   * Unlike execSubquery, a null parse result is returned as it is rather than raising an error.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    String expr=(String)args[0].evaluate(ctx);
    try {
      return ctx.parseFlexQuery(expr);
    }
    catch (FlexQueryException e) {
      // The same exception is rethrown after setting its context.
      e.label="Invalid subquery expression";
      throw e;
    }
  }
}
