package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.element.BaseControl;
import com.syrenix.element.DocTemplate;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.StockSectionImpl;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

/**
 * Produces the text output of a stock-section
 * <p>
 * Overloads:<br>
 * <table border="1" cellpadding="4" cellspacing="0">
 * <tr bgcolor="lightgrey">
 * <td>first argument</td>
 * <td>second argument</td>
 * <td>third argument</td>
 * <td width="70%">description</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>-</td>
 * <td>-</td>
 * <td>text output of a stock-section with a given name</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAM_KEY param}</td>
 * <td>-</td>
 * <td>text output of a stock-section with a
 * given name and specified parameter</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAMS_KEY params}</td>
 * <td>-</td>
 * <td>text output of a stock-section with a
 * given name and parameters</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>-</td>
 * <td>text output of the stock-section for a given element</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAM_KEY param}</td>
 * <td>text output of the stock-section for a given element and parameter</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAMS_KEY params}</td>
 * <td>text output of the stock-section for a given element and parameters</td>
 * </tr>
 * </table>
 * <p>
 * A null element gives a null result.
 */
public final class CallStockSectionQuery extends StringQuery
{
  /**
   * Registers six overloads under one name. The element always comes first, so bind and evaluate
   * tell the forms apart by whether the first argument is the name.
   */
  public static void register(QueryFactory qfactory)
  {
    qfactory.
    defineRows("callStockSection",
      new ArgSpec[][] {
        new ArgSpec[] {
          GomQueryNames.STOCK_SECTION_NAME_KEY
        },
        new ArgSpec[] {
          GomQueryNames.STOCK_SECTION_NAME_KEY,
          GomQueryNames.PARAM_KEY
        },
        new ArgSpec[] {
          GomQueryNames.STOCK_SECTION_NAME_KEY,
          GomQueryNames.PARAMS_KEY
        },
        new ArgSpec[] {
          GomQueryNames.ELEMENT_KEY2, 
          GomQueryNames.STOCK_SECTION_NAME_KEY
        },
        new ArgSpec[] {
          GomQueryNames.ELEMENT_KEY2,
          GomQueryNames.STOCK_SECTION_NAME_KEY,
          GomQueryNames.PARAM_KEY
        },
        new ArgSpec[] {
          GomQueryNames.ELEMENT_KEY2,
          GomQueryNames.STOCK_SECTION_NAME_KEY,
          GomQueryNames.PARAMS_KEY
        }
      },
    	TemplateConstants.gomContextClasses,
    	new CallStockSectionQuery());
  }
  
  /**
   * Constructor
   */
  public CallStockSectionQuery()
  {
  }
  
  /**
   * Resolves the stock-section by its name when the name can be
   * evaluated in the given context and returns a query bound to that section.
   * Otherwise returns this query.
   * @param ctx an execution context
   * @return a prepared bound query to be used.
   * @exception FlexQueryException if the name can't be evaluated
   * or the stock-section is unknown
   */
  @Override
  public FlexQuery bind(ExecutionContext ctx)
  throws FlexQueryException
  {
    // args[0] is the name when its declared result type is String; otherwise it is the element
    // query and the name is args[1].
    FlexQuery query = args[0];
    FlexQuery nameQrr = query.getResultType() == STRING_CLASS ?
      query : args[1];
    
    // The section is resolved once here only if the name can be evaluated at bind time; otherwise
    // this query is kept and evaluate looks the name up on every call.
    if (nameQrr.isApplicable(ctx)) {
      String name;
      try {
        name = (String)nameQrr.evaluate(ctx);
      }
      catch (SyreNixException exc) {
        // bind may only throw FlexQueryException, so evaluation errors are wrapped with the name
        // query's descriptor.
        throw new FlexQueryException(exc, nameQrr.getDescriptor());
      }
      
      DocTemplate template = (DocTemplate) ((GOMContext) ctx.getContext()).getTemplate();
      BaseControl section;
      
      // An unknown name fails at bind time, before any output is produced.
      if ((section = template.getBodyPart().getSection(name)) == null) {
      	String mess = StringUtils.format(
      		"Unknown stock-section '%1%'", name);
      	throw new FlexQueryException(mess, nameQrr.getDescriptor());
      }
      
      // Without an element the params query sits at index 1, with one at index 2; null is passed
      // when that overload has no params argument.
      FlexQuery sectionOutputPrep = 
        query == nameQrr ?
          new SectionOutput(section, argCount > 1 ? args[1] : null) :
          new BoundSectionOutput(query, section, argCount > 2 ? args[2] : null);
      
      return sectionOutputPrep;
    }
    // Returning this leaves name resolution to evaluate.
    return this;
  }
  
  /**
   * Evaluates the query in the given context
   * @param ctx an execution context
   * @return the stock-section output or null when the element is null
   * @exception SyreNixException an evaluation error
   */
  public Object evaluate(ExecutionContext ctx)
  throws SyreNixException
  {
  	String stockSectionName;
  	ElementNode element;
  	Object [] params;
  	
  	// At run time the form is decided by the value, not the declared type: a String means no
  	// element argument.
  	Object value0 = args[0].evaluate(ctx);
  	
    // case of no element argument: the first argument is the stock-section name
  	if (value0 instanceof String)
  	{
  		stockSectionName = (String)value0;
  		element = null;
    	// A single value is wrapped, so "x" becomes {"x"} and a null value becomes {null}; only a
    	// missing argument gives null params.
    	if (argCount > 1) {
    	  Object arg = args[1].evaluate(ctx);
    	  // an array holds several parameters, any other value is a single one
    	  params = arg instanceof Object[] ? (Object[])arg : new Object[] {arg};
    	}
    	else
    	  params = null;
  	}
  	// case of an element argument
  	else
    if (value0 != null) {
      element = (ElementNode)value0;
      stockSectionName = (String)args[1].evaluate(ctx);
      if (argCount > 2) {
        Object arg = args[2].evaluate(ctx);
        params = arg instanceof Object[] ? (Object[])arg : new Object[] {arg};
      }
      else
        params = null;
    }
    else {
      // A null first value returns null whether it stands for the element or the name, and the
      // remaining arguments are never evaluated.
      return null;
    }

    QueryContext queryCtx = (QueryContext)ctx.getContext();
    StringBuffer buf = new StringBuffer();
    // Each call looks the section up by name and releases it once its output is in the buffer.
    StockSectionImpl section = queryCtx.getStockSection(stockSectionName);
    try {
    section.expandToBuffer(queryCtx, element, params, buf);
    } finally {
    section.release();
    }
    return buf.toString();
  }
  
  /**
   * Helper query which calls a resolved stock section
   * for the element evaluated by specified query.
   */
  private static final class BoundSectionOutput extends BaseFlexQuery
  {
    private FlexQuery sectionQuery;
    private BaseControl section;
    private FlexQuery sectionArgs;
    
    /**
     * sectionArgs is null for overloads without a params argument.
     */
    BoundSectionOutput(FlexQuery sectionQuery, BaseControl section,
      FlexQuery sectionArgs)
    {
      this.sectionQuery = sectionQuery;
      this.section      = section;
      this.sectionArgs  = sectionArgs;
    }
    
    public Class getResultType()
    {
      return QueryConstants.STRING_CLASS;
    }
    
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
    {
      // The element is evaluated on each call; a null element returns null without expanding, as
      // in evaluate.
      final ElementNode element = (ElementNode)sectionQuery.evaluate(ctx);
      if (element == null)
        return null;
      final Object[] params;
      if (sectionArgs != null) {
        Object arg = 
          sectionArgs.evaluate(ctx);
        params = arg instanceof Object[] ? (Object[])arg : new Object[] {arg};
      }
      else
        params = null;
        
      StringBuffer buf = new StringBuffer();
      // The control was resolved at bind time, so no name lookup happens per call.
      StockSectionImpl stockSection = StockSectionImpl.forControl(section);
      try {
      stockSection.expandToBuffer((QueryContext)ctx.getContext(), element, params, buf);
      } finally {
      stockSection.release();
      }
      return buf.toString();
    }
  }
  
  /**
   * Helper query which calls a resolved stock section without an element
   */
  private static final class SectionOutput  extends BaseFlexQuery
  {
    private BaseControl section;
    private FlexQuery sectionArgs;
    
    SectionOutput(BaseControl section, FlexQuery sectionArgs)
    {
      this.section = section;
      this.sectionArgs = sectionArgs;
    }
    
    public Class getResultType()
    {
      return QueryConstants.STRING_CLASS;
    }
    
    public Object evaluate(ExecutionContext ctx)
     throws SyreNixException
    {
      final Object[] params;
      if (sectionArgs != null) {
        Object arg = 
          sectionArgs.evaluate(ctx);
        params = arg instanceof Object[] ? (Object[])arg : new Object[] {arg};
      }
      else
        params = null;
      StringBuffer buf = new StringBuffer();
      StockSectionImpl stockSection = StockSectionImpl.forControl(section);
      // This form never has an element, so null is always passed.
      try {
      stockSection.expandToBuffer((QueryContext)ctx.getContext(), null, params, buf);
      } finally {
      stockSection.release();
      }
      return buf.toString();
    }
  }
}
