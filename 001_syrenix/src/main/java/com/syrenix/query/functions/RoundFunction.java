/*
 * Query function round converts a Number to double and returns a Double rounded by ArrayUtil,
 * using round or, when a precision is given, roundTo.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.NumberExpression;

public final class RoundFunction extends NumberExpression
{
  private final static String NAME = "round";
  
  public final static void register( FlexQueryRunner a_target )
  {
    RoundFunction impl = new RoundFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { NUMBER_TYPE, INTEGER_TYPE },
      new String[] { "value", "precision" } );

    a_target.bind( impl, NAME, null,
      new Class[] { NUMBER_TYPE },
      new String[] { "value" } );
  }
  
  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    // The first argument is cast to Number and unboxed, so it must evaluate to a non-null Number.
    double d = ((Number) args[0].evaluate( a_context )).doubleValue();

    return new Double(
      argCount > 1 ? ArrayUtil.roundTo( d, evaluateInt( a_context, 1 ) )
        : ArrayUtil.round( d ) );
  }
}
