/*
 * Query function indexOf returns, as an Integer, the position of the first occurrence of a search
 * string, or -1 when it is absent, optionally starting from fromIndex.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class IndexOfFunction extends IntegerExpression
{
  private final static String NAME = "indexOf";
  
  public static final void register( FlexQueryRunner a_target )
  {
    IndexOfFunction impl = new IndexOfFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, STRING_TYPE },
      new String[] { "str", "search" } );

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, STRING_TYPE, INTEGER_TYPE },
      new String[] { "str", "search", "fromIndex" } );
  }
  
  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    String str = evaluateString( a_context, 0 );
    String substr = evaluateString( a_context, 1 );
    // The three-argument form uses String.indexOf(str, from), which treats a negative start as 0;
    // for example, indexOf("abcabc", "c", 3) gives 5.
    int    res = argCount == 3
      ? str.indexOf( substr, evaluateInt( a_context, 2 ) )
      : str.indexOf( substr );

    return new Integer( res );
  }
}
