/*
 * Implements putElementByKeys, which stores one element in a named element map under each key of
 * an array and returns the count that the map reports. When that count is above zero, the element
 * is marked inactive with setActive(false). A null element or a zero count leaves the element
 * untouched and returns ArrayUtil.ZERO.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.generator.ElementMap;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A <b><code>putElementByKeys</code></b> function implementation.  
 * 
 */
public final class PutElementByKeys extends ObjectFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/**
 * registerPutElementByKeys
 */
public static void registerPutElementByKeys( FunctionRegistry registry )
{
  final String name = "putElementByKeys";
  final Class[] argTypes = new Class[] { TYPE_OBJECT, TYPE_ARRAY, GOMElement.CLASS }; 
  final String[] argNames = new String[] { "elementMapId", "keys", "element" };
  FunctionBase func = new PutElementByKeys();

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
    
    ElementMap indx = genCont.getElementEntry( argQueries[0].evaluate( context ) );
    // The keys argument's value is cast directly to Object[], so it must evaluate to an object
    // array.
    Object[] keys = (Object[]) argQueries[1].evaluate( context );
    ElementNode elementNode = (ElementNode) argQueries[2].evaluate( context );
    if ( elementNode != null )
    {
      // For example, if addElements reports 2 for the keys {a, b}, the element is deactivated and
      // 2 is returned. If it reports 0, the element stays active and ArrayUtil.ZERO is returned.
      int count = indx.addElements( keys, elementNode );
      if ( count > 0 )
      {
        elementNode.setActive( false );
        return ArrayUtil.boxInt( count );
      }
    }
    return ArrayUtil.ZERO;
  }
}

//###############################################################################
