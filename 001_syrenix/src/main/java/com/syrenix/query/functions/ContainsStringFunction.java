/*
 * Query function contains over strings returns true when the first string contains a search
 * string, or any entry of an array, as a substring.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class ContainsStringFunction extends BooleanExpression
{
  private final static String NAME = "contains";

  public final static void register( FlexQueryRunner a_target )
  {
    ContainsStringFunction impl = new ContainsStringFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, STRING_TYPE },
      new String[] { "str", "search" } );

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, ARRAY_TYPE },
      new String[] { "str", "strings" } );
  }

  public Object evaluate( ExecutionContext a_context )
    throws SyreNixException
  {
    String str = (String) args[0].evaluate( a_context );
    Object obj = args[1].evaluate( a_context );

    // A null string yields FALSE, although both arguments have already been evaluated.
    if( str == null )
      return Boolean.FALSE;

    if( obj instanceof String )
    {
      // An empty search string is found at index 0, so it always yields TRUE.
      if( str.indexOf( (String) obj ) >= 0 )
        return Boolean.TRUE;
    }
    else if( obj != null )
    {
      Object[] vec = (Object[]) obj;

      for( int i = 0; i < vec.length; i++ )
      {
        Object o = vec[i];
        // Array entries are matched by their toString text; null entries are skipped, so an array
        // holding only nulls yields FALSE.
        if( o != null && str.indexOf( o.toString() ) >= 0 )
          return Boolean.TRUE;
      }
    }

    return Boolean.FALSE;
  }
}
