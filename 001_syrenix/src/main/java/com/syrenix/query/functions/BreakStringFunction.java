/*
 * Query function breakString splits a string into pieces and returns them as the function's Vector
 * result. It is bound with one delimiter string, with a delimiter string plus a trim flag, or with
 * an array of delimiters plus the flag.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.ExpressionNode;

public final class BreakStringFunction extends ExpressionNode
{
  private final static String NAME = "breakString";

  public BreakStringFunction()
  {
    super( VECTOR_TYPE );
  }

  public final static void register( FlexQueryRunner a_target )
  {
    BreakStringFunction impl = new BreakStringFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, STRING_TYPE },
      new String[] { "str", "delimiter" } );

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, STRING_TYPE, BOOLEAN_TYPE },
      new String[] { "str", "delimiter", "trimSpaces" } );

    a_target.bind( impl, NAME, null,
      new Class[] { STRING_TYPE, ARRAY_TYPE, BOOLEAN_TYPE },
      new String[] { "str", "delimiters", "trimSpaces" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    String  str       = evaluateString( a_context, 0 );
    Object  separator = evaluateArgument( a_context, 1 );
    // The two-argument form has argCount 2, so trimming defaults to off.
    boolean trimSpaces
      = argCount > 2 ? evaluateBoolean( a_context, 2 ) : false;

    // A String separator goes to splitOnString; anything else is cast to Object[] for splitOnAny,
    // which matches the third binding.
    return separator instanceof String ? StringUtils.splitOnString( str, (String) separator, trimSpaces )
      : StringUtils.splitOnAny( str, (Object[]) separator, trimSpaces );
  }
}
