/*
 * Query function mergeStrings joins the entries of an array or Vector into one string with
 * StringUtils.joinWithString, using a delimiter that defaults to StringUtils.EMPTY when omitted.
 * The same instance is also bound as the two-argument toString(a, delimiter), with a trailing 1 in
 * that binding.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;

import java.util.Vector;
import com.syrenix.api.flexquery.StringExpression;

public final class MergeStringsFunction extends StringExpression
{
  private final static String NAME = "mergeStrings";

  public final static void register( FlexQueryRunner a_target )
  {
    MergeStringsFunction impl = new MergeStringsFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, STRING_TYPE },
      new String[] { "strings", "delimiter" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE },
      new String[] { "strings" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, STRING_TYPE },
      new String[] { "strings", "delimiter" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE },
      new String[] { "strings" } );

    // Alias for 2-argument 'toString' function
    a_target.bind( impl, "toString", null,
      new Class[] { ARRAY_TYPE, STRING_TYPE },
      new String[] { "a", "delimiter" }, 1 );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object obj = evaluateArgument( a_context, 0 );

    // argCount is 1 for the single-argument bindings, so the delimiter is never evaluated there.
    String sep = argCount > 1 ? evaluateString( a_context, 1 ) : StringUtils.EMPTY;

    // A null first argument, or any type other than Object[] or Vector, gives StringUtils.EMPTY
    // instead of an error.
    return obj instanceof Object[]
      ? StringUtils.joinWithString( (Object[]) obj, sep )
      : obj instanceof Vector
      ? StringUtils.joinWithString( (Vector) obj, sep )
      : StringUtils.EMPTY;
  }
}
