/*
 * Query function toString(obj) renders any value as a string. Strings pass through, numbers go
 * through StringUtils.doubleToString, arrays and Vectors list their entries separated by single
 * spaces, other objects use toString, and null gives StringUtils.EMPTY.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;

import java.util.Vector;
import com.syrenix.api.flexquery.StringExpression;

public final class ToStringFunction extends StringExpression
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bind( new ToStringFunction(), "toString", null,
      new Class[] { OBJECT_TYPE }, new String[] { "obj" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object obj = args[0].evaluate( a_context );

    String str = StringUtils.EMPTY;

    if( obj instanceof String )
      str = (String) obj;
    else if( obj instanceof Number )
    {
      // Use the general representation for numbers.
      str = StringUtils.doubleToString( ((Number) obj).doubleValue() );
    }
    else if( obj instanceof Object[] )
    {
      // Entries use their own toString, not doubleToString, and null entries become the text null;
      // for example, [1, null, "a"] gives "1 null a".
      Object[] vec = (Object[]) obj;
      StringBuffer buf = new StringBuffer();

      for( int i = 0; i < vec.length; i++ )
      {
        if( i > 0 )
          buf.append( ' ');

        // Reusing obj as the loop variable is harmless, because the branch has already been chosen
        // and obj is not read after the chain.
        if( ( obj = vec[i] ) != null )
          buf.append( obj.toString() );
        else buf.append( "null" );
      }

      str = buf.toString();
    }
    else if( obj instanceof Vector )
    {
      StringBuffer buf = new StringBuffer();
      Vector vec = (Vector) obj;

      for( int i = 0; i < vec.size(); i++ )
      {
        if( i > 0 )
          buf.append( ' ');

        if( ( obj = vec.get( i ) ) != null )
          buf.append( obj.toString() );
        else buf.append( "null" );
      }

      str = buf.toString();
    }
    else if( obj != null )
      str = obj.toString();

    return str;
  }
}
