/*
 * Implements createElementMaps, the array form of createElementMap. It passes an array of map ids
 * to the GeneratorContext's registerElementIds and returns that method's int result boxed through
 * ArrayUtil. A single signature taking one array argument is registered.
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
 * A <b><code>createElementMaps</code></b> function implementation.  
 * 
 */
public final class CreateElementMaps extends ObjectFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerCreateElementMaps
 */
public static void registerCreateElementMaps( FunctionRegistry registry )
{
  final String name = "createElementMaps";
  final Class[] argTypes = new Class[] { TYPE_ARRAY }; 
  final String[] argNames = new String[] { "elementMapIds" };
  FunctionBase func = new CreateElementMaps();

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
    // The array argument's value is cast to Object[], so it must evaluate to an object array. The
    // returned number is whatever registerElementIds reports for that array.
    return ArrayUtil.boxInt( ((GeneratorContext) context.getQueryContext()).registerElementIds( (Object[]) argQueries[0].evaluate( context ) ) );
  }
}

//###############################################################################
