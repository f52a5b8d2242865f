/*
 * Converts an object into a single element node and, optionally, applies element types to it. bind
 * runs at compile time. When the type-name argument can be evaluated then and the context result
 * is a TypeRegistry, bind parses the names into sources, which evaluate reuses on every call.
 * evaluate accepts an ElementNode as is, builds one from a DSMElement, or takes the current entry
 * of a PooledVectorHolder. Null or any other kind of object yields null.
 */
package com.syrenix.query.elements;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.PooledVectorHolder;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

public final class ToElement extends GOMElementBase
{
  /** Search source (optional parameter), may be null */
  private ElementType[] sources = null;
  
  public static void register( QueryFactory qf )
  {
    qf.defineRows( "toElement",
      new ArgSpec [][]
      {
        { GomQueryNames.OBJ_KEY },
        { GomQueryNames.OBJ_KEY, GomQueryNames.ELEMENT_TYPE_NAMES_KEY },
      }, TemplateConstants.gomContextClasses,
      new ToElement() );
  }
  
  /**
   * Bind this flex query.
   * @param ec The query compilation context
   */
  public FlexQuery bind( ExecutionContext ec )
    throws FlexQueryException
  {
    // If any of the following checks fails, sources stays null, and evaluate parses the type names
    // from the second argument on each call.
    if( argCount > 1 )
    {
      FlexQuery sel = args[1];
      
      if( sel.isApplicable( ec ) )
      {
        TypeRegistry src = (TypeRegistry)ec.getResult();
        
        if( src != null )
        {
          try
          {
            // A parse failure is rewrapped with the argument's descriptor, so a bad type list is
            // reported when the query is bound.
            sources = src.parseTypeList( (String)sel.evaluate( ec ) );
          }
          catch( SyreNixException ex )
          {
            throw new FlexQueryException( ex, sel.getDescriptor() );
          }
        }
      }
    }
    
    return this;
  }
  
  public Object evaluate( ExecutionContext ec ) throws SyreNixException
  {
    // Always a single entry (ElementNode) or null
    ElementNode entry = null;
    
    Object obj = args[0].evaluate( ec );
    
    if( obj != null )
    {
      if( obj instanceof ElementNode )
      {
        entry = (ElementNode)obj;
      }
      else if( obj instanceof DSMElement )
      {
        // Explicit conversion from DSM element
        entry = (ElementNode)( (QueryContext)ec.getContext() ).createElement( (DSMElement)obj );
      }
      else if( obj instanceof PooledVectorHolder )
      {
        // Only the holder's current entry is used; the holder's other elements are ignored.
        entry = ( (PooledVectorHolder)obj ).getCurrent();
      }
      
      // Apply the requested element types
      if( entry != null && argCount > 1 )
      {
        if( sources != null )
        {
          // Types parsed during bind take priority. Otherwise the second argument is evaluated and
          // resolved by name every time.
          entry.resolveType( sources );
        }
        else
        {
          entry.resolveTypeNamed( (String)args[1].evaluate( ec ) );
        }
      }
    }
    
    return entry;
  }
}
