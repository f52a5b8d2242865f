/*
 * Implements checkElementMap, which tests whether an element map with the given id exists in the
 * GeneratorContext. In its four-argument form it also writes the map's key, element and
 * association counts into caller-supplied variables. Both signatures are registered on one
 * instance under one name. evaluate evaluates every argument up front, looks the map up with
 * findElementEntry, returns FALSE when none is found and TRUE otherwise.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>checkElementMap</code></b> function implementation.  
 */
public final class CheckElementMap extends BooleanFunctionBase
{
  private static final String functionName = "checkElementMap";
//********************************************************************************************


public static void registerCheckElementMap( FunctionRegistry registry )
{
  FunctionBase func; 
  final String funcName = functionName;
  func = new CheckElementMap();

  registry.registerFunction ( 
               func, funcName, 
               TemplateConstants.GOM_CONTEXT_TYPES,
               new Class[] { TYPE_OBJECT }, 
               new String[] { "elementMapId" }
            );
  registry.registerFunction ( 
               func, funcName, 
               TemplateConstants.GOM_CONTEXT_TYPES,
               new Class[] { TYPE_OBJECT, TYPE_VARIABLE, TYPE_VARIABLE, TYPE_VARIABLE },
               new String[] { "elementMapId", "keyCount", "elementCount", "associationCount" }
            );
}

  final public Object evaluate( EvaluationContext context ) throws SyrenixException
  {
    // All arguments are evaluated here; in the variable-typed slots the values are used as FlexVar
    // output targets, not as inputs.
    Object[] args = evaluateArgs( context );
    
    // .. Get element-map entry for given id
    GeneratorContext genCont = (GeneratorContext) context.getQueryContext();
    ElementMap indx = genCont.findElementEntry( args[0] );

    // A null entry means no map exists for this id; any requested counts are then reported as
    // zero.
    if ( indx == null )
    { 
      /*
       * . No element map entry found!
       */
      
      // .. Set zero values to the output variables
      FlexVar fV;
      // The loop counts down from the last argument to index 1, so the id at index 0 is never
      // touched. With the one-argument form args.length is 1 and the body never runs; with four
      // arguments each non-null variable is set to ArrayUtil.ZERO.
      for( int i = args.length; --i >= 1; )
        if ( ( fV = (FlexVar) args[i] )  != null )
          fV.setValue( ArrayUtil.ZERO );
      
        // .. return boolean result
        return Boolean.FALSE; 
    }

    // Only the four-argument form carries output variables. A null variable skips that count, so a
    // caller can ask for, say, only the element count.
    if ( args.length == 4 )
    {
      FlexVar fV;
      
      // .. Set key-count if specified
      if ( ( fV = (FlexVar) args[1] ) != null )
        fV.setValue( ArrayUtil.boxInt( indx.size() ) );
      
      if ( ( fV = (FlexVar) args[2] ) != null )
        fV.setValue( ArrayUtil.boxInt( indx.countElements() ) );
      
      if ( ( fV = (FlexVar) args[3] ) != null )
      fV.setValue( ArrayUtil.boxInt( indx.countAssociations() ) );
    }
    else
    {
      // .. return boolean result
      return Boolean.TRUE; 
    }
    return Boolean.TRUE;
  }
//********************************************************************************************

}

//###############################################################################
