/*
 * Implements createElementMap, which adds an element map entry under the given id in the
 * GeneratorContext and returns that same id. A template can therefore create a map and keep its id
 * in one expression. The class extends FunctionBase directly and registers a single one-argument
 * signature.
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
 * A <b><code>createElementMap</code></b> function implementation.  
 * 
 */
public final class CreateElementMap extends FunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerCreateElementMap
 */
public static void registerCreateElementMap( FunctionRegistry registry )
{
  final String name = "createElementMap";
  final Class[] argTypes = new Class[] { TYPE_OBJECT }; 
  final String[] argNames = new String[] { "elementMapId" };
  CreateElementMap func = new CreateElementMap();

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
    GeneratorContext genCont = (GeneratorContext) context.getQueryContext();
    // The id is evaluated once, and that one value is both registered and returned, so a
    // non-constant id expression is not evaluated twice.
    Object elementMapId = argQueries[0].evaluate( context );
    // The ElementMap returned by addElementEntry is not used here, whereas FindElementsByKey fills
    // it directly after creating it.
    genCont.addElementEntry( elementMapId );
    return elementMapId;
  }
}

//###############################################################################
