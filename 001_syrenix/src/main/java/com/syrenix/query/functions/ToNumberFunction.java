package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.NumberExpression;

public final class ToNumberFunction extends NumberExpression
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new ToNumberFunction(), "toNumber", null,
      new Class[] { OBJECT_TYPE }, new String[] { "obj" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    // Accepts an argument of any type and leaves both conversion and null handling to
    // ArrayUtil.toNumber.
    return ArrayUtil.toNumber( args[0].evaluate( a_context ) );
  }
}
