/*
 * Implements callStockSection, which expands a named stock section, optionally for an element node
 * and with parameters, and returns the produced text as a string. registerStockSections defines
 * six signatures: the name alone or after an element, each with no parameter, one parameter or an
 * array of parameters. CheckStockSectionOutputFunctions reuses that registration. bind tries to
 * resolve a constant name against the SyrenixTemplate's stock sections and, on success, replaces
 * this query with StaticStockSectionCall or DynamicStockSectionCall. Otherwise evaluate picks the
 * form at run time from the first argument's value. Every path obtains a StockSection, expands it
 * into a StringBuffer and recycles it afterwards.
 */
package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.element.SyrenixTemplate;
import com.syrenix.element.Section;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.StockSection;
import com.syrenix.generator.TemplateConstants;

//********************************************************************************************
/**
 * A set of functions for <b><code>callStockSection</code></b> function . 
 * 
 */
public final class CallStockSectionFunctions extends KeyedFunctionBase
{
//********************************************************************************************

//-----------------------------------------------------------------------------
/*
 *  callStockSection( stockSectionName )
 *  callStockSection( stockSectionName, param )
 *  callStockSection( stockSectionName, [params] )
 *  callStockSection( elementNode, stockSectionName )
 *  callStockSection( elementNode, stockSectionName, param )
 *  callStockSection( elementNode, stockSectionName, [params] )
 *  
 *  where
 *  
 *  elementNode     FlexQuery computing ElementNode object 
 *  stockSectionName FlexQuery computing stock-section name
 *  params          FlexQuery computing parameters passed to the stock-section.
 *                  . If it's an array each item will be passed as 
 *                     a separate parameter.
 */
 
 public static void registerCallStockSection( FunctionRegistry registry )
 {
   final String name = "callStockSection";
   // One instance serves all six signatures; bind and evaluate tell them apart by argumentCount
   // and by the type of the first argument.
   FunctionBase basefunc = new CallStockSectionFunctions();

   registerStockSections( registry, name, basefunc );
 }
  
 /**
  * Package-private so that CheckStockSectionOutputFunctions can register the same six signatures
  * under its own name and instance.
  */
 static void registerStockSections( FunctionRegistry registry, 
                                    String           name,
                                    FunctionBase     basefunc )
 {
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,  
                             new Class  [] {STRING_TYPE}, 
                             new String [] {"stockSectionName"}
                            );
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,  
                             new Class  [] {STRING_TYPE, OBJECT_TYPE}, 
                             new String [] {"stockSectionName", "param"}
                            );
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,  
                             new Class  [] {STRING_TYPE, OBJECT_ARRAY_TYPE}, 
                             new String [] {"stockSectionName", "params"}
                            );
   // In the element forms the name moves to the second position, which is why bind and evaluate
   // read arguments[1] when the first argument is not a string.
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,  
                             new Class  [] {GOMElement.CLASS, STRING_TYPE}, 
                             new String [] {"element", "stockSectionName"}
                            );
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,    
                             new Class  [] {GOMElement.CLASS, STRING_TYPE, OBJECT_TYPE}, 
                             new String [] {"element", "stockSectionName", "param"}
                            );
   registry.defineMethodWithDefault ( basefunc, 
                             name,
                             TemplateConstants.GOM_CONTEXT_TYPES,    
                             new Class  [] {GOMElement.CLASS, STRING_TYPE, OBJECT_ARRAY_TYPE}, 
                             new String [] {"element", "stockSectionName", "params"}
                            );
 }  

  /**
   * Resolves the stock-section once, but only when the query context is a SyrenixTemplate and the
   * name is constant. An unknown name then fails here, with the name's location, and not during
   * generation. In every other case this returns itself, and evaluate dispatches at run time.
   */
  final public FlexQuery bind( ExecutionContext context )
  throws FlexQueryException
  { 
    FlexQueryContext fc = context.getContext();
    if ( fc instanceof SyrenixTemplate )
    {
      FlexQuery pq0 = arguments[0];
      // A string-typed first argument is the name, as in the name-first forms; any other first
      // argument is the element query, and the name is then the second argument. Example:
      // callStockSection(el, "hdr", p) has a non-string first argument, so q is arguments[1].
      FlexQuery q = pq0.getResultType() == STRING_TYPE ? pq0 : arguments[1];

      if ( q.isConstant() )
      {
        String name;
        try
        {
          // Evaluating the constant query here gives the same name that every later call would
          // compute.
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
          throw new FlexQueryException( msg, q.getDescriptor() );
        }
        // pq0 == q identifies a name-first form. Any parameter query is then at index 1, so
        // argumentCount > 1 means one exists.
        if ( pq0 == q )
        {
          //------------------------------------------
          // . Optimized code - No need of checking stock-section name 
          //   at run-time and take appropriate action. The name has been determined at 
          //   the parsing time. 
          //------------------------------------------
          return new StaticStockSectionCall(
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
        return new DynamicStockSectionCall(  
                                             pq0,           // element-node query  
                                            sect,          // name determined at the parse time  
                                            argumentCount > 2 ? arguments[2] // parameters query  
                                                                   : null
                                           );                                          
      }
    }
    // Reached for a non-template context or a non-constant name; the generic call stays in place,
    // and evaluate looks the name up on every call.
    return this;
  }

  final public Object evaluate( ExecutionContext context ) throws SyreNixException
  { 
    // The first argument is evaluated once, and its runtime type selects the form: a String means
    // name-first, and any other non-null value is taken as an ElementNode.
    Object stockSectionNameObj = arguments[0].evaluate( context );
    ElementNode elnode;
    String name; 
    Object[] params = null;
    Object obj;
    
    if ( stockSectionNameObj instanceof String )
    {
      elnode = null;
      name = (String) stockSectionNameObj;
                       
      if ( argumentCount > 1 )
      {
        obj = arguments[1].evaluate( context ); // Object
        // An Object[] value becomes the parameter list as is; any other value, null included, is
        // wrapped in a one-element array. Example: a param "x" gives {"x"}, while [1, 2] gives {1,
        // 2}.
        params = (obj instanceof Object[]) ? (Object[]) obj 
                                                                  : new Object[] { obj };
      }
    }
    else
    {
      // A null first value returns null without expanding anything. Since null is not a String,
      // this also covers a name-first call whose name evaluates to null.
      if ( stockSectionNameObj == null )
        return null;
                
      elnode = (ElementNode) stockSectionNameObj;
      // The name is evaluated only after the element has passed its null check.
      name = (String) arguments[1].evaluate( context );
      if ( argumentCount > 2 )
      {
        obj = arguments[2].evaluate( context ); // Object
        params = (obj instanceof Object[]) ? (Object[]) obj 
                                                                  : new Object[] { obj };
      }                       
    }
    GeneratorContext gc = (GeneratorContext) context.getContext(); 
    StringBuffer sb = new StringBuffer();
    // The section is resolved by name through the GeneratorContext on each call, unlike the bound
    // variants, which use the Section found at bind time.
    StockSection stockSect = gc.getStockSection( name );
    stockSect.expandTo( gc, elnode, params, sb );
    // recycle runs only after expandTo has written its text into sb, and stockSect is not used
    // afterwards.
    stockSect.recycle();
    return sb.toString();
  }
//********************************************************************************************

//********************************************************************************************
 /**
  * Stock-section call optimized with parameter list & static name.
  */
  private final static class StaticStockSectionCall extends QueryBase
  {
    /**
     * section is the one resolved by bind; paramsQuery is null when the call had no parameter
     * argument.
     */
    private Section section;
    private FlexQuery paramsQuery;

    /*------------------------------------------------------------------------
     * Constructor
     *------------------------------------------------------------------------
     */
    StaticStockSectionCall( Section section, FlexQuery paramsQuery )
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
      // Declares a string result, which matches the buffer text that evaluate returns.
      return TypeCodes.STRING_TYPE;
    }

    final public Object evaluate( ExecutionContext context )
    throws SyreNixException
    { 
      // Parameters are normalized as in the outer evaluate: an array passes through unchanged, and
      // a single value is wrapped in a one-element array.
      Object[] params = null; 
      if ( paramsQuery != null )
      {
        Object obj = paramsQuery.evaluate( context );
        params = obj instanceof Object[] ? (Object[]) obj 
                                                                  : new Object[] { obj };
      }

      GeneratorContext gc = (GeneratorContext) context.getContext(); 
      StringBuffer sb = new StringBuffer();
      
      // A StockSection is created from the bound Section on each call instead of being looked up
      // by name, and it is recycled after expansion.
      StockSection stockSect = StockSection.create( section );
      // No element node is passed, because this class only serves the name-first forms.
      stockSect.expandTo( gc, null, params, sb );
      stockSect.recycle();
      return sb.toString();
    }
  }
  //***************************************************************************
  //***************************************************************************
  
  /**
   * Stock-section call with element-node + parameter list & static name.
   */
  private final static class DynamicStockSectionCall extends QueryBase
  {
    /**
     * elementQuery is the first argument of an element form. It is evaluated on every call, while
     * the section stays the one bound from the constant name.
     */
    private FlexQuery elementQuery;
    private Section section;
    private FlexQuery paramsQuery;
  
    /*------------------------------------------------------------------------
     * Constructor
     *------------------------------------------------------------------------
     */
    DynamicStockSectionCall( 
                             FlexQuery    elementQuery,
                             Section  section, 
                             FlexQuery    paramsQuery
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
      return TypeCodes.STRING_TYPE;
    }

    final public Object evaluate( ExecutionContext context )
    throws SyreNixException
    { 
      // As in the unoptimized path, a null element skips the expansion and returns null.
      ElementNode elnode = (ElementNode) elementQuery.evaluate( context );
      if ( elnode == null )
        return null;
      // Parameters are evaluated only after the element is known to be non-null, so a null element
      // also skips the parameter query.
      Object[] params = null; 
      if ( paramsQuery != null )
      {
        Object obj = paramsQuery.evaluate( context );
        params = obj instanceof Object[] ? (Object[]) obj 
                                                                  : new Object[] { obj };
      }
      StringBuffer sb = new StringBuffer();
      StockSection stockSect = StockSection.create( section );
      stockSect.expandTo( (GeneratorContext) context.getContext(), elnode, params, sb );
      stockSect.recycle();
      return sb.toString();
    }
  }
  //***************************************************************************
  //***************************************************************************
}

//###############################################################################
