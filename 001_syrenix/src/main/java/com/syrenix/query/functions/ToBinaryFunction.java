/*
 * Query function toBinary(obj) passes a Binary value through unchanged and gives null for any
 * other value, null included; it performs no conversion.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.Binary;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ToBinaryFunction extends ExpressionNode
{
  public ToBinaryFunction()
  {
    super( BINARY_TYPE );
  }

  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new ToBinaryFunction(), "toBinary", null,
      new Class[] { OBJECT_TYPE }, new String[] { "obj" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object obj = args[0].evaluate( a_context );
    // Only a runtime Binary instance is returned, so a string or array never becomes Binary here.
    if( obj instanceof Binary )
      return obj;

    return null;
  }
}
