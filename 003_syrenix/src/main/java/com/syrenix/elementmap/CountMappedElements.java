/*
 * Implements countMappedElements, which returns how many elements the element map with the given
 * id holds, as reported by its countElements method and boxed through ArrayUtil. A single
 * one-argument signature is registered over the GOM context types, and evaluate resolves the map
 * through the GeneratorContext on every call.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>countMappedElements</code></b> function implementation.  
 * 
 */
public final class CountMappedElements extends ObjectFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerCountMappedElements
 */
public static void registerCountMappedElements( FunctionRegistry registry )
{
  final String name = "countMappedElements";
  final Class[] argTypes = new Class[] { TYPE_OBJECT }; 
  final String[] argNames = new String[] { "elementMapId" };
  FunctionBase func = new CountMappedElements();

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
    // The id argument is evaluated and resolved on every call; no map is cached between calls,
    // unlike the functions here that bind a constant id.
    return ArrayUtil.boxInt( ((GeneratorContext) context.getQueryContext()).getElementEntry( argQueries[0].evaluate( context ) ).countElements() );
  }
}

//###############################################################################
