/*
 * Query function generateVector maps each element of a source array, Vector or Enumeration through
 * a subquery and collects the results into a new Vector. The subquery is either a ready query or a
 * string that the context resolves at evaluation time. Each source element is stored in the
 * context variable _element before the subquery runs, so the subquery reads its input through that
 * shared variable. Array and Vector sources may take fromIndex and toIndex bounds; the Enumeration
 * bindings take neither.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GenerateVectorFunction extends ExpressionNode
{
  private final static String NAME = "generateVector";

  public GenerateVectorFunction()
  {
    super( VECTOR_TYPE );
  }

  /**
   * The STRING_TYPE bindings pass an extra trailing argument 1 that the QUERY_TYPE bindings omit;
   * only Enumeration sources lack the index-bounded forms.
   */
  public final static void register( FlexQueryRunner a_target )
  {
    GenerateVectorFunction impl = new GenerateVectorFunction();

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, QUERY_TYPE },
      new String[] { "source", "subquery" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, STRING_TYPE },
      new String[] { "source", "subqueryExpr" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, QUERY_TYPE, INTEGER_TYPE },
      new String[] { "source", "subquery", "fromIndex" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, STRING_TYPE, INTEGER_TYPE },
      new String[] { "source", "subqueryExpr", "fromIndex" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, QUERY_TYPE, INTEGER_TYPE, INTEGER_TYPE },
      new String[] { "source", "subquery", "fromIndex", "toIndex" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ARRAY_TYPE, STRING_TYPE, INTEGER_TYPE, INTEGER_TYPE },
      new String[] { "source", "subqueryExpr", "fromIndex", "toIndex" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, QUERY_TYPE },
      new String[] { "source", "subquery" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, STRING_TYPE },
      new String[] { "source", "subqueryExpr" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, QUERY_TYPE, INTEGER_TYPE },
      new String[] { "source", "subquery", "fromIndex" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, STRING_TYPE, INTEGER_TYPE },
      new String[] { "source", "subqueryExpr", "fromIndex" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, QUERY_TYPE, INTEGER_TYPE, INTEGER_TYPE },
      new String[] { "source", "subquery", "fromIndex", "toIndex" } );

    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, STRING_TYPE, INTEGER_TYPE, INTEGER_TYPE },
      new String[] { "source", "subqueryExpr", "fromIndex", "toIndex" }, 1 );

    a_target.bind( impl, NAME, null,
      new Class[] { ENUMERATION_TYPE, QUERY_TYPE },
      new String[] { "source", "subquery" } );

    a_target.bind( impl, NAME, null,
      new Class[] { ENUMERATION_TYPE, STRING_TYPE },
      new String[] { "source", "subqueryExpr" }, 1 );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Object srcVec = args[0].evaluate( a_context );

    // The second argument contains either query or the query expression
    Object o = args[1].evaluate( a_context );

    FlexQuery subquery;
    // Anything that is not a FlexQuery is cast to String, which matches the subqueryExpr bindings.
    if( o instanceof FlexQuery )
      subquery = (FlexQuery) o;
    else // It is query expression !
    {
      String qs = (String) o;
      try
      {
        // Parse the query expression.
        // This may also throw a parse exception !
        subquery = a_context.resolve( qs );

        // A null from resolve is reported as an error instead of running a null query.
        if( subquery == null )
          throw new SyreNixException( "Empty subquery expression !" );
      }
      catch( FlexQueryException e )
      {
        // The resolver's FlexQueryException is replaced by a SyreNixException whose message is
        // built from the expression text and the original message; the original exception is not
        // passed on as a cause.
        String msg = StringUtils.format( 
          "Invalid subquery expression", qs, e.getMessage() );

        // Parse failures are rethrown as SyreNixException.
        throw new SyreNixException( msg );
      }
    }

    // The result Vector is always new; a null or unsupported source leaves it empty instead of
    // returning null.
    Vector dstVec = new Vector();
    if( srcVec != null )
    {
      // The subquery must read _element (slot 0) to see the current item; after the loop the
      // variable still holds the last element processed.
      FlexVar element = a_context.getVar( "_element", 0 );

      if( srcVec instanceof Object[] )
      {
        Object[] vec = (Object[]) srcVec;

      	// fromIndex is clamped to at least 0 and toIndex to at most the length. For a 5-element
      	// array, fromIndex -2 with toIndex 9 visits indexes 0 to 4, while fromIndex 4 with toIndex
      	// 2 visits none.
      	int low = argCount > 2 ? Math.max( evaluateInt( a_context, 2 ), 0 ) : 0;

      	int high = argCount > 3 ? Math.min( evaluateInt( a_context, 3 ), vec.length )
          : vec.length;

        for( int i = low; i < high; i++ )
        {
          // Put i-th element to the context variable
          element.setValue( vec[i] );

          // Evaluate a sub-query to compute the out element value.
          Object ov = a_context.evaluateQuery( subquery );

          // Each subquery result passes through ArgumentNormalizer.disposeObject before it is
          // added, null results included.
          ArgumentNormalizer.disposeObject( ov );

          dstVec.add( ov );
        }
      }
      else if( srcVec instanceof Vector )
      {
        Vector vec = (Vector) srcVec;

      	int low = argCount > 2 ? Math.max( evaluateInt( a_context, 2 ), 0 ) : 0;

      	// Uses the same clamping as for arrays, with the Vector's current size as the upper limit.
      	int high = argCount > 3 ? Math.min( evaluateInt( a_context, 3 ), vec.size() )
          : vec.size();

        for( int i = low; i < high; i++ )
        {
          // Put i-th element to the context variable
          element.setValue( vec.get( i ) );

          // Evaluate a sub-query to compute the out element value.
          Object ov = a_context.evaluateQuery( subquery );

          ArgumentNormalizer.disposeObject( ov );

          dstVec.add( ov );
        }
      }
      else if( srcVec instanceof Enumeration )
      {
        Enumeration ei = (Enumeration) srcVec;
        // The Enumeration is consumed to its end and has no index bounds, so it cannot be read
        // again afterwards.
        while( ei.hasMoreElements() )
        {
          // Put the next element to the context variable
          element.setValue( ei.nextElement() );

          // Evaluate a sub-query to compute the out element value.
          Object ov = a_context.evaluateQuery( subquery );

          ArgumentNormalizer.disposeObject( ov );

          dstVec.add( ov );
        }
      }
    }

    return dstVec;
  }
}
