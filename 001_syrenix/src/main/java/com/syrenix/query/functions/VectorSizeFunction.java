/*
 * Query function size(v) returns the number of elements in a Vector as an Integer and treats a
 * null Vector as size 0 instead of failing.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Vector;
import com.syrenix.api.flexquery.IntegerExpression;

public final class VectorSizeFunction extends IntegerExpression
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new VectorSizeFunction(), "size", null,
      new Class[] { VECTOR_TYPE }, new String[] { "v" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Vector vec = (Vector) args[0].evaluate( a_context );
    return new Integer( vec != null ? vec.size() : 0 );
  }
}
