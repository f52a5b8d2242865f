/*
 * Implements getMappedElements, which returns all elements held by the element map with the given
 * id through its allElements method. The constructor sets an enumeration result type, and the
 * single registered signature takes only the map id.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>getMappedElements</code></b> function implementation.  
 * 
 */
public final class GetMappedElements extends FunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * Constructor
 */
public GetMappedElements()
{
  super( TYPE_ENUMERATION );
}  

//-----------------------------------------------------------------------------
/**
 * registerGetMappedElements
 */
public static void registerGetMappedElements( FunctionRegistry registry )
{
  final String name = "getMappedElements";
  final Class[] argTypes = new Class[] { TYPE_OBJECT }; 
  final String[] argNames = new String[] { "elementMapId" };
  FunctionBase func = new GetMappedElements();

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
    // The id is evaluated and resolved on every call, with no cached map, and the map's
    // allElements result is returned unchanged.
    return ((GeneratorContext) context.getQueryContext()).getElementEntry( argQueries[0].evaluate( context ) ).allElements();
  }
}

//###############################################################################
