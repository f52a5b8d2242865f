/*
 * Query function contains(a, elem) reports whether an array holds an element and returns Boolean
 * TRUE or FALSE.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class ContainsArrayFunction extends BooleanExpression
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new ContainsArrayFunction(), "contains", null,
      new Class[] { ARRAY_TYPE, OBJECT_TYPE },
      new String[] { "a", "elem" } );
  }

  public Object evaluate( ExecutionContext a_context )
    throws SyreNixException
  {
    Object[] a = (Object[]) args[0].evaluate( a_context );
    // A null array yields FALSE without evaluating the element argument.
    if( a != null )
    {
      Object obj = args[1].evaluate( a_context );
      // A non-null element is matched with equals, scanning from the last index down; a null
      // element matches any null entry.
      if( obj != null )
      {
        int n = a.length;
        while( --n >= 0 )
        {
          if( obj.equals( a[n] ) )
            return Boolean.TRUE;
        }
      }
      else
      {
        int n = a.length;
        while( --n >= 0 )
          if( a[n] == null )
            return Boolean.TRUE;
      }
    }

    return Boolean.FALSE;
  }
}
