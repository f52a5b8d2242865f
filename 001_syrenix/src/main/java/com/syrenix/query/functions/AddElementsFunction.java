/*
 * Query function addElements appends elements to an existing Vector and returns that same Vector,
 * so the first argument is changed in place. It is bound three times, taking the elements as an
 * array, a Vector or an Enumeration, and evaluate picks the branch by the runtime class of the
 * second argument.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;

import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

public final class AddElementsFunction extends ExpressionNode
{
  private final static String NAME = "addElements";

  public AddElementsFunction()
  {
    super( VECTOR_TYPE );
  }

  public final static void register( FlexQueryRunner a_target )
  {
    AddElementsFunction impl = new AddElementsFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, ARRAY_TYPE },
      new String[] { "v", "elements" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, VECTOR_TYPE },
      new String[] { "v", "elements" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, ENUMERATION_TYPE },
      new String[] { "v", "elements" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Vector vec  = (Vector) args[0].evaluate( a_context );
    // A null target vector is an error, not an empty result.
    if( vec == null )
      throw new SyreNixException( "Null Vector object !" );

    // A null second argument, or any other type, matches no branch and leaves the vector
    // unchanged.
    Object obj = args[1].evaluate( a_context );
    if( obj instanceof Object[] )
    {
      Object[] v = (Object[]) obj;

      // The array goes through ArgumentNormalizer.disposeObjects before its elements are copied.
      ArgumentNormalizer.disposeObjects( v );

      for( Object oi : v )
        vec.add( oi );
    }
    else if( obj instanceof Vector )
    {
      Vector v = (Vector) obj;
      int size = v.size();

      for( int i = 0; i < size; i++ )
        vec.add( v.get( i ) );
    }
    else if( obj instanceof Enumeration )
    {
      Enumeration v = (Enumeration) obj;
      while( v.hasMoreElements() )
        vec.add( v.nextElement() );
    }

    return vec;
  }
}
