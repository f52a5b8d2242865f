package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;

import java.util.HashMap;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Always returns a new Vector or null, and the source vector is never modified.
 */
public final class FilterVectorFunction extends ExpressionNode
{
  private final static String NAME = "filterVector";

  public FilterVectorFunction()
  {
    super( VECTOR_TYPE );
  }

  public static final void register( FlexQueryRunner a_target )
  {
    FilterVectorFunction impl = new FilterVectorFunction();

    // filterVector( v, elemVar, acceptQuery )
    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, VARIABLE_TYPE, BOOLEAN_QUERY_TYPE },
      new String[] { "v", "elemVar", "acceptQuery" } );

    // filterVector( v, elemVar, acceptQuery, unique )
    a_target.bind( impl, NAME, null,
      new Class[] { VECTOR_TYPE, VARIABLE_TYPE, BOOLEAN_QUERY_TYPE, BOOLEAN_TYPE },
      new String[] { "v", "elemVar", "acceptQuery", "unique" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Vector vec  = (Vector) args[0].evaluate( a_context );
    // A null source yields null, not an empty vector.
    if( vec == null )
      return null;

    FlexVar   elem = (FlexVar) args[1].evaluate( a_context );
    FlexQuery filter = (FlexQuery) args[2].evaluate( a_context );
    // With three arguments, unique is false.
    boolean   unique = argCount == 4 && evaluateBoolean( a_context, 3 );

    int size = vec.size();

    Vector newVec;

    if( filter != null )
    {
      newVec = new Vector( size );

      // If element is not given use the local value
      if( elem == null )
        elem = a_context.getVar( "_element", 0 );

      // Get element-wise its value and filter it by the query..
      if( unique )
      {
        // Above 10 elements a HashMap tracks values already seen, and at 10 or fewer
        // Vector.contains is used. Both compare by equals(), and the map also uses hashCode().
        if( size > 10 )
        {
          HashMap seen = new HashMap( size );
          for( int i = 0; i < size; i++ )
          {
            Object obj = vec.get( i );

            // Duplicates are skipped before the filter runs, so here the filter is evaluated once
            // per distinct value; the small-size branch evaluates it for every element.
            if( seen.containsKey( obj ) )
              continue; // This object is already seen !

            // This is first element of this type. Remember it !
            seen.put( obj, obj );

            // Must be set before evaluating, because the filter reads the element through this
            // variable. After the loop the variable still holds the last element.
            elem.setValue( obj );

            // The filter query must yield a Boolean.
            if( ((Boolean) a_context.evaluateQuery( filter )).booleanValue() )
             	newVec.add( obj );
          }
        }
        else
        {
          // Just do simple O(n^2) search.
          for( int i = 0; i < size; i++ )
          {
            Object obj = vec.get( i );

            elem.setValue( obj );

            // Add element if it should be collected by the filter and
            // is unique in the current result. 

            if( ((Boolean) a_context.evaluateQuery( filter )).booleanValue() &&
              !newVec.contains( obj ) )
             	newVec.add( obj );
          }
        }
      }
      else
      {
        // Just get, convert and filter each element
        for( int i = 0; i < size; i++ )
        {
          Object obj = vec.get( i );

          elem.setValue( obj );

          // Add element if it should be collected by the filter .

          if( ((Boolean) a_context.evaluateQuery( filter )).booleanValue() )
           	newVec.add( obj );
        }
      }
    }
    else // Filter query is undefined. Just copy the vector in result
    {
      if( unique )
      {
        newVec = new Vector( size );

        if( size > 10 )
        {
          HashMap seen = new HashMap( size );
          for( int i = 0; i < size; i++ )
          {
            Object obj = vec.get( i );
            if( !seen.containsKey( obj ) )
            {
              // Add this unique object.
              seen.put( obj, obj );

              newVec.add( obj );
            }
          }
        }
        else
        {
          // Just do simple O(n^2) search.
          for( int i = 0; i < size; i++ )
          {
            Object obj = vec.get( i );
            if( !newVec.contains( obj ) )
             	newVec.add( obj );
          }
        }
      }
      else newVec = (Vector) vec.clone();
    }

    return newVec;
  }
}
