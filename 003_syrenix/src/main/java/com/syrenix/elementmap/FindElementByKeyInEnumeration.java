/*
 * Implements the four-argument form of findElementByKey, which builds its element map lazily and
 * then returns the first element stored under a key. On the first call for a map id it creates the
 * entry and fills it from the given enumeration, using the key expression. Later calls find the
 * existing entry and use it as it stands. The enumeration and key-expression arguments are
 * therefore evaluated only while no map exists for the id.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

//********************************************************************************************
/**
 * A <b><code>findElementByKey</code></b> function implementation.  
 */
public final class FindElementByKeyInEnumeration extends ElementMapFunctionBase
{
  /**
   * This name is shared with FindElementByKey; the registry tells the two apart by their argument
   * lists.
   */
  private static final String functionName = "findElementByKey";
 
  //-----------------------------------------------------------------------------
  /**
   * registerFindElementByKeyInEnumeration
   */
  public static void registerFindElementByKeyInEnumeration( FunctionRegistry registry )
  {
    FunctionBase func; 
    final String funcName = functionName;
    func = new FindElementByKeyInEnumeration();

    registry.defineMethod ( 
                 func, funcName, 
                 TemplateConstants.GOM_CONTEXT_TYPES,
                 new Class[] { OBJECT_TYPE, ENUMERATION_TYPE, STRING_TYPE, OBJECT_TYPE }, 
                 new String[] { "elementMapId", "elementEnum", "keysExpr", "key" },
                 1
              );
  }
  
  //********************************************************************************************
  
  // *********************************************************************************
  // Execution 
  // * *******************************************************************************
  
  //-----------------------------------------------------------------------------
  final public Object evaluate( ExecutionContext context )
  throws SyreNixException
  {
    GeneratorContext genCont = (GeneratorContext) context.getContext();
    
    Object elementMapId = arguments[0].evaluate( context );
    // The key is evaluated before the lookup, on every call, whether or not the map still has to
    // be built.
    Object key = arguments[3].evaluate( context );
    ElementMap indx = genCont.findElementEntry( elementMapId );
     
    // Only a missing entry triggers the scan. An existing map, even one filled by other functions,
    // is never rebuilt or extended here.
    if ( indx  == null )
    {
      // .. No element list found - scan enumerator and create the list
      Enumeration enu = (Enumeration) arguments[1].evaluate( context );
      String keyExpr  = (String) arguments[2].evaluate( context );
  
      // .. scan the enumeration and create the key table
      indx = genCont.addElementEntry( elementMapId );
      // The new entry is registered first and then filled in place, so the map that later calls
      // find by this id already holds the scanned elements.
      indx.addByKeyExpression( genCont, enu, keyExpr );
    }
    return indx.firstOf( key );
  }
//********************************************************************************************

//********************************************************************************************
}

//###############################################################################
