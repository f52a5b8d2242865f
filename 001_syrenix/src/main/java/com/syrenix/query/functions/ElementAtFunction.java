/*
 * Query function elementAt(a, index) returns the array element at a zero-based index, or null when
 * the array is null or the index is out of range.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ElementAtFunction extends ExpressionNode
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new ElementAtFunction(), "elementAt", null,
      new Class[] { ARRAY_TYPE, INTEGER_TYPE },
      new String[] { "a", "index" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object[] vec  = (Object[]) args[0].evaluate( a_context );
    if( vec == null )
      return null;

    int i = evaluateInt( a_context, 1 );
    // For a 3-element array, an index of 3 or -1 fails this check and gives null.
    if( i >= 0 && i < vec.length )
      return vec[i];

    return null;
  }
}
