/*
 * Returns the predecessors of an element, up to the element with a given id, as a Vector. With two
 * arguments, the starting element is the current context node. With three, it is the first
 * argument. The stop id and the inclusion flag are passed straight to getPredecessorsWithId.
 */
package com.syrenix.query.ids;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

import java.util.Vector;

public final class GetPredecessorsUntilId extends ParamQuery
{
  public GetPredecessorsUntilId()
  {
    super( VECTOR_CLASS );
  }
  
  public static void register( QueryFactory qf )
  {
    qf.defineRows( "getPredecessorsUntilId",
      new ArgSpec [][]
      {
        { GomQueryNames.ELEMENT_ID_KEY, GomQueryNames.INCLUDED_KEY },
        { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_ID_KEY, GomQueryNames.INCLUDED_KEY },
      }, TemplateConstants.gomContextClasses,
      new GetPredecessorsUntilId() );
  }
  
  public Object evaluate( ExecutionContext ec ) throws SyreNixException
  {
    ElementNode elm;
    Object stopId;
    boolean incl;
    
    // The optional leading element argument shifts the positions of the id and the flag by one.
    // For example, with three arguments the flag is read from index 2 instead of 1.
    if( argCount == 2 )
    {
      elm = ( (QueryContext)ec.getContext() ).currentContextNode();
      stopId = args[0].evaluate( ec );
      incl = evalBoolArg( ec, 1 );
    }
    else
    {
      elm = (ElementNode)args[0].evaluate( ec );
      stopId = args[1].evaluate( ec );
      incl = evalBoolArg( ec, 2 );
    }
    
    // When there is no starting element, an empty Vector is returned instead of null, so callers
    // can always iterate the result.
    return elm != null ? elm.getPredecessorsWithId( stopId, incl ) : new Vector();
  }
}
