/*
 * Query function isBlank checks a string, or every entry of an array, for blankness through
 * StringUtils and returns Boolean TRUE or FALSE.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.BooleanExpression;

public final class IsBlankFunction extends BooleanExpression
{
  private final static String NAME = "isBlank";

  public static final void register( FlexQueryRunner a_target )
  {
    IsBlankFunction impl = new IsBlankFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE },
      new String[] { "s" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE },
      new String[] { "strings" } );
  }

  public Object evaluate( ExecutionContext a_context )
    throws SyreNixException
  {
    Object obj = args[0].evaluate( a_context );

    if( obj instanceof String )
      return StringUtils.isBlank( (String) obj )
        ? Boolean.TRUE : Boolean.FALSE;

    // Any value that is neither a String nor null is cast to Object[], which matches the array
    // binding.
    if( obj != null )
    {
      Object[] vec = (Object[]) obj;

      int n = vec.length;
      while( --n >= 0 )
      {
        Object o = vec[n];
        // One non-blank entry makes the result FALSE; null entries count as blank, so a null
        // argument, an empty array or an all-null array gives TRUE.
        if( o != null && StringUtils.isNotBlank( o.toString() ) )
          return Boolean.FALSE;
      }
    }

    return Boolean.TRUE;
  }
}
