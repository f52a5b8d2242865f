/*
 * Implements removeElementMap, which deletes the element map entry for the given id from the
 * GeneratorContext. It returns TRUE or FALSE according to the boolean that removeElementEntry
 * reports. Functions that cache a map for a constant id fetch it again only once isOwner stops
 * reporting true for their cached map.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>removeElementMap</code></b> function implementation.  
 * 
 */
public final class RemoveElementMap extends BooleanFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerRemoveElementMap
 */
public static void registerRemoveElementMap( FunctionRegistry registry )
{
  final String name = "removeElementMap";
  final Class[] argTypes = new Class[] { TYPE_OBJECT }; 
  final String[] argNames = new String[] { "elementMapId" };
  FunctionBase func = new RemoveElementMap();

  registry.registerFunction ( 
               func, name, 
               TemplateConstants.GOM_CONTEXT_TYPES,
               argTypes, 
               argNames
            );
}	

  final public Object evaluate( EvaluationContext context )
  throws SyrenixException
  {
    // The id is evaluated on each call, and the primitive result is mapped to the shared Boolean
    // constants.
    return ( (GeneratorContext) context.getQueryContext() ).removeElementEntry( argQueries[0].evaluate( context ) ) ? Boolean.TRUE : Boolean.FALSE;
  }
}

//###############################################################################
