/*
 * Query function max(o1, o2) returns whichever argument ArrayUtil.compare ranks higher, passing
 * false as its third flag.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class MaxFunction extends ExpressionNode
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new MaxFunction(), "max", null,
      new Class[] { OBJECT_TYPE, OBJECT_TYPE },
      new String[] { "o1", "o2" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object a1 = args[0].evaluate( a_context );
    Object a2 = args[1].evaluate( a_context );

    // When compare returns 0 the first argument wins, so ties return o1.
    return ArrayUtil.compare( a1, a2, false ) >= 0 ? a1 : a2;
  }
}
