package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.ui.ArrayUtil;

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
  public static void register(QueryFactory reg)
  {
    ArgSpec val=new ArgSpec("value",NUMBER_CLASS);
    // Both signatures share the same "value" parameter. The form with precision is listed first.
    reg.defineRows("round",new ArgSpec[][] {
      {
        val,
        new ArgSpec("precision",INTEGER_CLASS)
      },
      {
        val
      }
    },null,new RoundFunction());
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    double value=((Number)args[0].evaluate(ctx)).doubleValue();
    // argCount above 1 means a precision was given. Otherwise the value is rounded to the nearest
    // integer.
    double d=argCount>1?ArrayUtil.roundTo(value,evalIntArg(ctx,1)):
      ArrayUtil.round(value);
    // The result is always a Double, even when rounding to an integer.
    return new Double(d);
  }
}
