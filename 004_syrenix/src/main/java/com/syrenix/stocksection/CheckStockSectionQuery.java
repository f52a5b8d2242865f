package com.syrenix.stocksection;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BaseFlexQuery;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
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
 * Checks whether a stock-section produces output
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
 * <td>checks a stock-section with a given name</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAM_KEY param}</td>
 * <td>-</td>
 * <td>checks a stock-section with a
 * given name and specified parameter</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAMS_KEY params}</td>
 * <td>-</td>
 * <td>checks a stock-section with a
 * given name and parameters</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>-</td>
 * <td>checks the stock-section for a given element</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAM_KEY param}</td>
 * <td>checks the stock-section for a given element and parameter</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element} of any type</td>
 * <td>{@link GomQueryNames#STOCK_SECTION_NAME_KEY stockSectionName}</td>
 * <td>{@link GomQueryNames#PARAMS_KEY params}</td>
 * <td>checks the stock-section for a given element and parameters</td>
 * </tr>
 * </table>
 * <p>
 * A null element gives FALSE.
 */
public final class CheckStockSectionQuery  extends BoolQuery
{
  /**
   * Registers the same six overloads as callStockSection, but under checkStockSectionOutput and
   * returning a Boolean.
   */
  public static void register(QueryFactory qfactory)
  {
    qfactory.
      defineRows("checkStockSectionOutput",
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
        new CheckStockSectionQuery());
  }
  
  /**
   * Constructor
   */
  public CheckStockSectionQuery()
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
    // The name is args[0] when its declared result type is String; otherwise args[0] is the
    // element and the name is args[1].
    FlexQuery query = args[0];
    FlexQuery nameQrr = query.getResultType() == STRING_CLASS ?
      query : args[1];
    
    // The section is resolved at bind time only when the name can already be evaluated; otherwise
    // this query stays in use and resolves the name per call.
    if (nameQrr.isApplicable(ctx)) {
      String name;
      try {
        name = (String)nameQrr.evaluate(ctx);
      }
      catch (SyreNixException exc) {
        // Evaluation errors are wrapped so bind throws only FlexQueryException, carrying the name
        // query's descriptor.
        throw new FlexQueryException(exc, nameQrr.getDescriptor());
      }
      
      DocTemplate template = (DocTemplate) ((GOMContext) ctx.getContext()).getTemplate();
      BaseControl section;
      
      // An unknown section name is reported at bind time.
      if ((section = template.getBodyPart().getSection(name)) == null) {
      	String mess = StringUtils.format(
      		"Unknown stock-section '%1%'", name);
      	throw new FlexQueryException(mess, nameQrr.getDescriptor());
      }
      
      // With no element the params query is at index 1, with an element at index 2; an overload
      // without params passes null.
      FlexQuery checkSectionOutputPrep = 
        query == nameQrr      ?
          new SectionCheck(section, argCount > 1 ? args[1] : null) :
          new BoundSectionCheck(query, section, argCount > 2 ? args[2] : null);
      
      return checkSectionOutputPrep;
    }
    return this;
  }
  
  /**
   * Evaluates the query with specified context
   * @param ctx an execution context
   * @return TRUE if the stock-section produces output
   * @exception SyreNixException an evaluation error
   */
  public Object evaluate(ExecutionContext ctx)
  throws SyreNixException
  {
    String stockSectionName;
    ElementNode element;
    Object [] params;
    
    // The form is chosen by the run-time value: a String first value means there is no element
    // argument.
    Object value0 = args[0].evaluate(ctx);
    
    // case of no element argument: the first argument is the stock-section name
    if (value0 instanceof String)
    {
      stockSectionName = (String)value0;
      element = null;
      // A non-array value is wrapped as a one-element array, so a null parameter becomes {null},
      // not null.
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
      // A null first value gives FALSE without evaluating the name or params and without expanding
      // anything.
      return Boolean.FALSE;
    }

    QueryContext queryCtx = (QueryContext)ctx.getContext();
    StockSectionImpl section = queryCtx.getStockSection(stockSectionName);
    // The section is expanded only to learn whether it produces output; no text is kept.
    boolean ret = section.expand(queryCtx, element, params);
    section.release();
    // Maps the primitive result to the shared Boolean constants.
    return ret ? Boolean.TRUE : Boolean.FALSE;
  }
  
  /**
   * Checks a section resolved at bind time for the element evaluated by sectionQuery on each call.
   */
  private static final class BoundSectionCheck extends BaseFlexQuery
  {
    private FlexQuery sectionQuery;
    private BaseControl section;
    private FlexQuery sectionArgs;

    BoundSectionCheck(FlexQuery sectionQuery, BaseControl section, FlexQuery sectionArgs)
    {
      this.sectionQuery = sectionQuery;
      this.section      = section;
      this.sectionArgs  = sectionArgs;
    }

    public Class getResultType()
    {
      return QueryConstants.BOOLEAN_CLASS;
    }

    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException
    {
      // A null element gives FALSE without expanding, as in evaluate.
      final ElementNode element = (ElementNode)sectionQuery.evaluate(ctx);
      if (element == null)
        return Boolean.FALSE;
      final Object[] params;
      if (sectionArgs != null) {
        Object arg =
          sectionArgs.evaluate(ctx);
        params = arg instanceof Object[] ? (Object[])arg : new Object[] {arg};
      }
      else
        params = null;

      StockSectionImpl stockSection = StockSectionImpl.forControl(section);
      boolean ret = stockSection.expand((QueryContext)ctx.getContext(), element, params);
      stockSection.release();
      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }
  
  /**
   * Checks a section resolved at bind time, always without an element.
   */
  private static final class SectionCheck  extends BaseFlexQuery
  {
    private BaseControl section;
    private FlexQuery sectionArgs;

    SectionCheck(BaseControl section, FlexQuery sectionArgs)
    {
      this.section = section;
      this.sectionArgs = sectionArgs;
    }

    public Class getResultType()
    {
      return QueryConstants.BOOLEAN_CLASS;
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

      StockSectionImpl stockSection = StockSectionImpl.forControl(section);
      boolean ret = stockSection.expand((QueryContext)ctx.getContext(), null, params);
      stockSection.release();
      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }
}
