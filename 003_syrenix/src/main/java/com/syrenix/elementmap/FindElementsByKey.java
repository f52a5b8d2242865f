/*
 * Implements findElementsByKey, the all-matches counterpart of the lazy four-argument
 * findElementByKey. On first use for a map id it builds the element map from an enumeration and a
 * key expression. It then returns every element stored under the key through elementsOf. The map
 * is built only when findElementEntry finds nothing for the id; after that the stored map answers
 * every call.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

//********************************************************************************************
/**
 * A <b><code>findElementsByKey</code></b> function implementation.  
 */
public final class FindElementsByKey extends FunctionBase
{
  private static final String functionName = "findElementsByKey";

//-----------------------------------------------------------------------------
/**
  * Constructor
  */
public FindElementsByKey()
{
  // The enumeration result type is passed to FunctionBase, so the value returned by elementsOf is
  // typed as an enumeration for callers.
  super(  TYPE_ENUMERATION );
}
 //-----------------------------------------------------------------------------
 /**
  * registerFindElementsByKey
  */
public static void registerFindElementsByKey( FunctionRegistry registry )
{
  FunctionBase func; 
  final String funcName = functionName;
  func = new FindElementsByKey();

  registry.registerFunction ( 
                       func, funcName, 
                       TemplateConstants.GOM_CONTEXT_TYPES,
                       new Class[]  { TYPE_OBJECT, TYPE_ENUMERATION, TYPE_STRING, TYPE_OBJECT }, 
                       new String[] { "elementMapId", "elementEnum", "keysExpr", "key" },
                       1
                     );
}  

//********************************************************************************************

final public Object evaluate( EvaluationContext context )
throws SyrenixException
{
 GeneratorContext genCont = (GeneratorContext) context.getQueryContext();
 
 Object elementMapId = argQueries[0].evaluate( context );
 Object key = argQueries[3].evaluate( context );
 // The key is evaluated before the lookup, while the enumeration and key-expression arguments are
 // evaluated only when the map has to be built.
 ElementMap indx = genCont.findElementEntry( elementMapId );
  
 if ( indx  == null )
 {
   // .. No element list found - scan enumerator and create the list
   Enumeration enu = (Enumeration) argQueries[1].evaluate( context );
   String keyExpr  = (String) argQueries[2].evaluate( context );

   // .. scan the enumeration and create the key table
   indx = genCont.addElementEntry( elementMapId );
   indx.addByKeyExpression( genCont, enu, keyExpr );
 }
 // elementsOf is asked for the key on either the newly built map or the one found by the lookup.
 return indx.elementsOf( key );
}

//********************************************************************************************
}

//###############################################################################
