/*
 * Implements findElementByKey, which returns the first element stored under a key in a named
 * element map, optionally narrowed by a filter. Three signatures share one instance: map id and
 * key alone, with a boolean filter query, or with a general query as the filter. bind records a
 * constant map id so that evaluate can keep the resolved ElementMap in cachedElementMap across
 * calls. Otherwise the id is evaluated and looked up on every call. The search itself is delegated
 * to ElementMap.findFirst, which also receives the GeneratorContext.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>findElementByKey</code></b> function implementation.  
 */
public final class FindElementByKey extends ElementMapFunctionBase
{
  /**
   * FindElementByKeyInEnumeration registers this same name with a four-argument list, so the two
   * classes supply overloads of one template function.
   */
  private static final String functionName = "findElementByKey";
 
  //-----------------------------------------------------------------------------
  /**
   * registerFindElementByKey
   */
  public static void registerFindElementByKey( FunctionRegistry registry )
  {
    FunctionBase func; 
    final String funcName = functionName;
    func = new FindElementByKey();
  
    registry.defineMethodWithDefault ( 
                 func, funcName, 
                 TemplateConstants.GOM_CONTEXT_TYPES,
                 new Class[] { OBJECT_TYPE, OBJECT_TYPE }, 
                 new String[] { "elementMapId", "key" }
              );
    registry.defineMethodWithDefault ( 
                 func, funcName, 
                 TemplateConstants.GOM_CONTEXT_TYPES,
                 new Class[] { OBJECT_TYPE, OBJECT_TYPE, BOOLEAN_QUERY_TYPE }, 
                 new String[] { "elementMapId", "key", "filterQuery" }
              );
    registry.defineMethod ( 
                 func, funcName, 
                 TemplateConstants.GOM_CONTEXT_TYPES,
                 new Class[] { OBJECT_TYPE, OBJECT_TYPE, FLEX_QUERY_TYPE }, 
                 new String[] { "elementMapId", "key", "filterQuery" },
                 1
              );
  }
  
  //********************************************************************************************
  
  // *********************************************************************************
  // Fields 
  // * *******************************************************************************
  
  private Object elementMapId = null;
  /**
   * cachedElementMap holds the map last resolved for the constant elementMapId. It is replaced
   * whenever isOwner stops reporting true for that id, and it stays null while no constant id was
   * bound.
   */
  private ElementMap cachedElementMap = null;
  
  // *********************************************************************************
  // Compilation 
  // * *******************************************************************************
  
  //-----------------------------------------------------------------------------
  final public FlexQuery bind( ExecutionContext context )
  throws FlexQueryException
  { 
    // Only a constant map id is remembered. A non-constant id is
    // evaluated on every call.
    FlexQuery mapIdQuery = arguments[0];
    if ( mapIdQuery.isConstant() )
    {
      // .. Constant map id - remember it
      try
      {
        // The raw value is kept without a cast, so a constant id of any type is accepted here.
        elementMapId = mapIdQuery.evaluate( context );
      }
      catch( SyreNixException e )
      {
        // The failure is rewrapped with the id query's descriptor, so the error is reported at
        // that template location.
        throw new FlexQueryException( e, mapIdQuery.getDescriptor() );
      }
    }
    return this;
  }
  // *********************************************************************************
  // Execution 
  // * *******************************************************************************
  
  //-----------------------------------------------------------------------------
  final public Object evaluate( ExecutionContext context )
  throws SyreNixException
  {
    GeneratorContext genCont = (GeneratorContext) context.getContext();
    
    ElementMap indx;

    if ( elementMapId != null )
    {
      // The cached map is reused only when present and still owned by the stored id; otherwise
      // getElementEntry is called again and its result becomes the new cache.
      if ( cachedElementMap == null || ! cachedElementMap.isOwner( elementMapId ) )
        indx = cachedElementMap = genCont.getElementEntry( elementMapId );
      else
        indx = cachedElementMap;
    }
    else    
      indx = genCont.getElementEntry( arguments[0].evaluate( context ) );
      
    // An argumentCount above 2 means one of the filtered signatures matched. The third argument is
    // then evaluated to obtain the filter query object, which findFirst receives. With two
    // arguments findFirst gets null as the filter.
    return indx.findFirst( genCont, arguments[1].evaluate( context ), argumentCount > 2 ? (FlexQuery) arguments[2].evaluate( context )
                                                                          : null );
  }
//********************************************************************************************

//********************************************************************************************
}

//###############################################################################
