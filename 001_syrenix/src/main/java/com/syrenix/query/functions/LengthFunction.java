/*
 * Query function length(a) returns the element count of an array as an Integer and counts a null
 * array as length 0 instead of failing.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class LengthFunction extends IntegerExpression
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new LengthFunction(), "length", null,
      new Class[] { ARRAY_TYPE }, new String[] { "a" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object[] vec = (Object[]) args[0].evaluate( a_context );
    return new Integer( vec != null ? vec.length : 0 );
  }
}
