/*
 * Registers and implements checkElementByKey, a boolean template function that tells whether a
 * given element is stored under a given key in a named element map kept by the GeneratorContext.
 * registerCheckElementByKey binds one instance to three arguments: map id, key and element. bind
 * runs before evaluation and, when the id is constant, stores it. evaluate can then keep the
 * resolved ElementMap in a field and reuse it on later calls instead of looking the id up each
 * time. The membership test itself is delegated to ElementMap.contains.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>checkElementByKey</code></b> function implementation.  
 * 
 */
public final class CheckElementByKey extends BooleanFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerCheckElementByKey
 */
public static void registerCheckElementByKey( FunctionRegistry registry )
{
  final String name = "checkElementByKey";
  final Class[] argTypes = new Class[] { OBJECT_TYPE, OBJECT_TYPE, GOMElement.CLASS }; 
  final String[] argNames = new String[] { "elementMapId", "key", "element" };
  FunctionBase func = new CheckElementByKey();

  registry.defineMethodWithDefault ( 
               func, name, 
               TemplateConstants.GOM_CONTEXT_TYPES,
               argTypes, 
               argNames
            );
}  

/**
 * cachedMapId is set only by bind and only for a constant id; while it is null, evaluate resolves
 * the id argument on every call. cachedMap holds the map last fetched for that id and is shared by
 * every evaluation of this instance.
 */
private Object cachedMapId = null;
private ElementMap cachedMap = null;

//-----------------------------------------------------------------------------
/**
 * If 1st parameter is constant mapId string - remember it.
 */
final public FlexQuery bind( ExecutionContext context )
throws FlexQueryException
{ 
  FlexQuery q = arguments[0];
  if ( q.isConstant() )
  {
    try
    {
      cachedMapId = (String) q.evaluate( context );
    }
    catch( SyreNixException e )
    {
      // An evaluation failure at bind time is rethrown with the id query's descriptor, so the
      // error points at that template location.
      throw new FlexQueryException( e, q.getDescriptor() );
    }
  }
  return this;
}


//********************************************************************************************
// Execution 
//******************************************************************************************** 
final public Object evaluate( ExecutionContext context )
throws SyreNixException
{
  GeneratorContext genCont = (GeneratorContext) context.getContext();
  ElementMap indx;

  if ( cachedMapId != null )
  {
    // The cached map is reused only while it exists and isOwner reports true for the stored id.
    // Otherwise the entry is fetched again and re-cached, so later calls pick up the replacement.
    if ( cachedMap == null || ! cachedMap.isOwner( cachedMapId ) )
      indx = cachedMap = genCont.getElementEntry( cachedMapId );
    else
      indx = cachedMap;
  }
  else    
    indx = genCont.getElementEntry( arguments[0].evaluate( context ) );
    
  Object key = arguments[1].evaluate( context );
  ElementNode element = (ElementNode) arguments[2].evaluate( context ); 

  // A null element gives FALSE without consulting the map; otherwise contains decides, and the
  // result is one of the shared Boolean constants.
  return ( element != null && indx.contains( key, element ) ) ? Boolean.TRUE : Boolean.FALSE;
  
}

//********************************************************************************************

}

//###############################################################################
