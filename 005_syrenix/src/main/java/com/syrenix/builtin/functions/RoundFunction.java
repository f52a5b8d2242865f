package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.app.ArrayConstants;

/**
 * Returns the number given rounded to the nearest integer
 * or to the precision specified.
 * <ul>
 *   <li>value - numeric value to be rounded</li>
 *   <li>precision - integer value; if specified then value is rounded to
 *                   'precision' digits after the decimal point; otherwise
 *                   value is rounded to the nearest integer</li>
 * </ul>
 */
public final class RoundFunction extends NumberQuery
{
  public static void register(FunctionRegistry reg)
  {
    QueryParameter val=new QueryParameter("value",NUMBER_TYPE);
    // Both signatures share the same "value" parameter. The form with precision is listed first.
    reg.addFunction("round",new QueryParameter[][] {
      {
        val,
        new QueryParameter("precision",INTEGER_TYPE)
      },
      {
        val
      }
    },null,new RoundFunction());
  }

  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    double value=((Number)arguments[0].evaluate(ctx)).doubleValue();
    // argCount above 1 means a precision was given. Otherwise the value is rounded to the nearest
    // integer.
    double d=argCount>1?ArrayConstants.round(value,evaluateIntArgument(ctx,1)):
      ArrayConstants.round(value);
    // The result is always a Double, even when rounding to an integer.
    return new Double(d);
  }
}
