/*
 * Implements putElementsByKeys, which fills a named element map from an enumeration of source
 * elements and returns the number that the map reports as added. Keys are computed by a query. Two
 * signatures share one instance: with three arguments the map's addFiltered does the work, and
 * with a fourth elementsQuery argument addSorted receives that query as well. The queries are
 * handed to the map as query objects rather than evaluated here, so the map decides how to run
 * them.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

//********************************************************************************************
/**
 * A <b><code>putElementsByKeys</code></b> function implementation.  
 */
public final class PutElementsByKeys extends ObjectFunctionBase
{
  private static final String functionName = "putElementsByKeys";

  //-----------------------------------------------------------------------------
/**
 * registerPutElementsByKeys
 */
public static void registerPutElementsByKeys( FunctionRegistry registry )
{
  FunctionBase func; 
  final String funcName = functionName;
  func = new PutElementsByKeys();

  registry.registerFunction ( 
                      func, funcName, 
                      TemplateConstants.GOM_CONTEXT_TYPES,
                      new Class[]  { TYPE_OBJECT, TYPE_ENUMERATION, TYPE_QUERY }, 
                      new String[] { "elementMapId", "sourceElements", "keysQuery" }
                     );
  registry.registerFunction ( 
                      func, funcName, 
                      TemplateConstants.GOM_CONTEXT_TYPES,
                      new Class[]  { TYPE_OBJECT, TYPE_ENUMERATION, TYPE_QUERY, TYPE_QUERY }, 
                      new String[] { "elementMapId", "sourceElements", "keysQuery", "elementsQuery" }
                     );
}  

//********************************************************************************************

final public Object evaluate( EvaluationContext context )
throws SyrenixException
{
 GeneratorContext genCont = (GeneratorContext) context.getQueryContext();
 ElementMap indx = genCont.getElementEntry( argQueries[0].evaluate( context ) );
 Enumeration sourceElements = (Enumeration) argQueries[1].evaluate( context );
 // Evaluating the query-typed argument yields the FlexQuery itself, which is cast and passed on
 // without being run.
 FlexQuery keysQuery = (FlexQuery) argQueries[2].evaluate( context );
 // argCount tells the two signatures apart; with three arguments elementsQuery stays null.
 FlexQuery elementsQuery = argCount > 3 ? (FlexQuery) argQueries[3].evaluate( context )
                                                         : null;
 int count;
 
 // A fourth argument that evaluates to null also falls back to addFiltered, exactly as the
 // three-argument form does.
 if ( elementsQuery != null )
    count = indx.addSorted( genCont, sourceElements, keysQuery, elementsQuery );
 else
    count = indx.addFiltered( genCont, sourceElements, keysQuery );
 
 return ArrayUtil.boxInt( count ); 
}

//********************************************************************************************
}

//###############################################################################
