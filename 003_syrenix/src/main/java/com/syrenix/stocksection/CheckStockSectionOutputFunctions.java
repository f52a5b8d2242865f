/*
 * Implements checkStockSectionOutput, which expands a named stock section in the same six call
 * forms as callStockSection. It returns the Boolean derived from StockSection.expand instead of
 * collected text. Registration reuses CallStockSectionFunctions.registerStockSections with this
 * instance and name. bind resolves a constant name in a SyrenixTemplate context and swaps in
 * StaticStockSectionOutputCheck or DynamicStockSectionOutputCheck; otherwise evaluate resolves the
 * name at run time. Each path recycles its StockSection once expand has returned.
 */
package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.Section;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StockSection;

//********************************************************************************************
/**
 * A set of functions for <b><code>checkStockSectionOutput</code></b> function . 
 * 
 */
public final class CheckStockSectionOutputFunctions extends BooleanFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/*
 *  checkStockSectionOutput( stockSectionName )
 *  checkStockSectionOutput( stockSectionName, param )
 *  checkStockSectionOutput( stockSectionName, [params] )
 *  checkStockSectionOutput( elementNode, stockSectionName )
 *  checkStockSectionOutput( elementNode, stockSectionName, param )
 *  checkStockSectionOutput( elementNode, stockSectionName, [params] )
 *  
 *  where
 *  
 *  elementNode     FlexQuery computing ElementNode object 
 *  stockSectionName FlexQuery computing stock-section name
 *  params          FlexQuery computing parameters passed to the stock-section.
 *                  . If it's an array each item will be passed as 
 *                     a separate parameter.
 */

 public static void registerCheckStockSectionOutput( FunctionRegistry registry )
 {
   final String name = "checkStockSectionOutput";
   FunctionBase basefunc = new CheckStockSectionOutputFunctions();

   // Sharing the registration means both functions accept exactly the same argument lists.
   CallStockSectionFunctions.registerStockSections( registry, name, basefunc );
 }
 
  /**
   * The resolution rule matches CallStockSectionFunctions.bind: only a SyrenixTemplate context
   * with a constant name is resolved early, and any other case returns this instance.
   */
  final public FlexQuery bind( ExecutionContext context )
  throws FlexQueryException
  { 
    FlexQueryContext fc = context.getContext();
    if ( fc instanceof SyrenixTemplate )
    {
      FlexQuery pq0 = arguments[0];
      // Name-first forms have a string-typed first argument; the element forms carry the name in
      // arguments[1].
      FlexQuery q = pq0.getResultType() == STRING_TYPE ? pq0 : arguments[1];

      if ( q.isConstant() )
      {
        String name;
        try
        {
          name = (String) q.evaluate( context );
        }
        catch( SyreNixException e )
        {
          throw new FlexQueryException( e, q.getDescriptor() );
        }
        SyrenixTemplate tmplDef = (SyrenixTemplate) fc;
        com.syrenix.element.Section sect = tmplDef.getStockSections().getSection( name );
        if ( sect == null )
        { 
          String msg = StringUtils.format( "Unknown stock-section '%1%'", name );
          // An unknown constant name is reported here, with the name query's descriptor, rather
          // than on the first evaluation.
          throw new FlexQueryException( msg, q.getDescriptor() );
        }
        // The same identity test applies: the name query is the first argument only in the
        // name-first forms, whose parameters then sit at index 1.
        if ( pq0 == q )
        {
          //------------------------------------------
          // . Optimized code - No need of checking stock-section name 
          //   at run-time and take appropriate action. The name has been determined at 
          //   the parsing time. 
          //------------------------------------------
          return new StaticStockSectionOutputCheck(
                                                    sect, 
                                                    argumentCount > 1 ? arguments[1] 
                                                                         : null
                                  );
        }
        //------------------------------------------
        // . Optimized code - No need to check stock-section name at run time 
        //   and take appropriate action. The name has been determined at the 
        //   parsing time.
        //------------------------------------------
        return new DynamicStockSectionOutputCheck(  
                                                    pq0,           // element-node query  
                                                    sect,          // name determined at the parse time  
                                                    argumentCount > 2 ? arguments[2] // parameters query  
                                                                          : null
                                            );                                          
      }
    }
    // A non-template context or a non-constant name keeps this instance, and evaluate then
    // resolves the name on each call.
    return this;
  }
  
  final public Object evaluate( ExecutionContext context ) throws SyreNixException
  { 
    // The runtime type of this value picks the form, as in callStockSection: a String is the name,
    // and any other non-null value is the element node.
    Object stockSectionNameObj = arguments[0].evaluate( context );
    ElementNode elnode;
    String      name; 
    Object[]  params = null;
    Object         obj;
    
    if ( stockSectionNameObj instanceof String )
    {
      elnode = null;
      name = (String) stockSectionNameObj;
                       
      if ( argumentCount > 1 )
      {
        obj = arguments[1].evaluate( context ); // Object
        // An array is used as the parameter list as is; a single value, even null, is wrapped in a
        // one-element array.
        params = (obj instanceof Object[]) ? (Object[]) obj 
                                           : new Object[] { obj };
      }
    }
    else
    {
      // A null first value, including a name-first call whose name evaluates to null, gives FALSE
      // without expanding the section.
      if ( stockSectionNameObj == null )
        return Boolean.FALSE;
                
      elnode = (ElementNode) stockSectionNameObj;
      name = (String) arguments[1].evaluate( context );
      if ( argumentCount > 2 )
      {
        obj = arguments[2].evaluate( context ); // Object
        params = (obj instanceof Object[]) ? (Object[]) obj 
                                           : new Object[] { obj };
      }                       
    }
    GeneratorContext gc = (GeneratorContext) context.getContext();
                                  
    // In this unbound path the section is resolved by name through the GeneratorContext on every
    // call.
    StockSection stockSect = gc.getStockSection( name );
    // The boolean from expand, held in sent, becomes the function's result; no buffer is involved,
    // unlike the expandTo path in callStockSection.
    boolean sent = stockSect.expand( gc, elnode, params );
    stockSect.recycle();
    return sent ? Boolean.TRUE : Boolean.FALSE; 
  }
//********************************************************************************************

//********************************************************************************************
 /**
  * Stock-section output check optimized with parameter list & static name.
  */
  private final static class StaticStockSectionOutputCheck extends QueryBase
  {
    /**
     * section is the one bound from the constant name; paramsQuery is null when the call had only
     * the name.
     */
    private Section section;
    private FlexQuery paramsQuery;

    /*------------------------------------------------------------------------
     * Constructor
     *------------------------------------------------------------------------
     */
    StaticStockSectionOutputCheck( 
                                   Section    section, 
                                   FlexQuery paramsQuery
                                 )
    {
      this.section = section;
      this.paramsQuery = paramsQuery;
    }

    /*------------------------------------------------------------------------
     * Implementation of abstract methods
     *------------------------------------------------------------------------
     */
    final public Class getResultType()
    {
      // Declares a boolean result, which matches the Boolean constants that evaluate returns.
      return TypeCodes.BOOLEAN_TYPE;
    }

    public Object evaluate( ExecutionContext context )
    throws SyreNixException
    { 
      Object[] params = null; 
      // Parameters are normalized as in the outer evaluate: an array passes through, and a single
      // value is wrapped.
      if ( paramsQuery != null )
      {
        Object obj = paramsQuery.evaluate( context );
        params = obj instanceof Object[] ? (Object[]) obj 
                                         : new Object[] { obj };
      }

      GeneratorContext gc = (GeneratorContext) context.getContext(); 
      // A StockSection is created from the bound Section on each call and recycled after expand;
      // no element node is passed in this name-first form.
      StockSection stockSect = StockSection.create( section );
      boolean sent = stockSect.expand( gc, null, params );
      stockSect.recycle();
      return sent ? Boolean.TRUE : Boolean.FALSE; 
    }
  }
  //***************************************************************************
  //***************************************************************************
  
  /**
   * Stock-section output check with element-node + parameter list & static name.
   */
  private final static class DynamicStockSectionOutputCheck extends QueryBase
  {
    /**
     * The element query is evaluated on each call, while the section stays the one bound from the
     * constant name.
     */
    private FlexQuery elementQuery;
    private Section section;
    private FlexQuery paramsQuery;
  
    /*------------------------------------------------------------------------
     * Constructor
     *------------------------------------------------------------------------
     */
    DynamicStockSectionOutputCheck( 
                                    FlexQuery  elementQuery,
                                    Section section, 
                                    FlexQuery  paramsQuery
                                  )
    {
      this.elementQuery = elementQuery;
      this.section = section;
      this.paramsQuery = paramsQuery;
    }

    /*------------------------------------------------------------------------
     * Implementation of abstract methods
     *------------------------------------------------------------------------
     */
    final public Class getResultType()
    {
      return TypeCodes.BOOLEAN_TYPE;
    }

    public Object evaluate( ExecutionContext context )
    throws SyreNixException
    { 
      // A null element gives FALSE without expanding the section, as in the unoptimized path.
      ElementNode elnode = (ElementNode) elementQuery.evaluate( context );
      if ( elnode == null )
        return Boolean.FALSE;
      // The parameter query runs only after the element has proved non-null.
      Object[] params = null; 
      if ( paramsQuery != null )
      {
        Object obj = paramsQuery.evaluate( context );
        params = obj instanceof Object[] ? (Object[]) obj 
                                         : new Object[] { obj };
      }

      StockSection stockSect = StockSection.create( section );
      // The GeneratorContext is taken from the execution context at call time, not at bind time.
      boolean sent = stockSect.expand( (GeneratorContext) context.getContext(), elnode, params );
      stockSect.recycle();
      return sent ? Boolean.TRUE : Boolean.FALSE; 
    }
  }
  //***************************************************************************
  //***************************************************************************
}

//###############################################################################
