/*
 * Lets a section reference act as a condition. bind compiles the name, context-element and
 * parameter expressions once; each later matches, matchesFlagged or countMatches call evaluates
 * them against a QueryContext and delegates to a SectionMatcher. Query failures are rethrown as
 * GeneratorExceptions tagged with the owning element and one of the three location strings. A used
 * matcher is kept in pendingState and reused by the next call, so repeated evaluations skip
 * building a new SectionMatcher.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.ElementNode;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;
import com.syrenix.element.Section;
import com.syrenix.element.SectionRef;
import com.syrenix.element.TemplateElement;

/**
 * Resolves the referenced section, either directly (mode 0) or by a
 * stock-section name expression (mode 1), and evaluates it with the
 * passed context element and parameters.
 */

public class SectionCondition implements Bindable
{
  /**
   * Location labels passed with compile calls and attached to errors, so a message names the
   * failing expression.
   */
  private static final String STOCK_SECTION_LOCATION = "at Expression for Stock-Section Name";
  private static final String CONTEXT_LOCATION = "at Expression for Passed Context Element";
  private static final String PARAMS_LOCATION = "at Expression for Passed Parameters";

  private SectionRef sectionSpec;
  private TemplateElement location;
  private TemplateContext context;
  
  private int mode;
  private FlexQuery stockSectionQuery;
  private FlexQuery paramsQuery;
  private FlexQuery contextQuery;
  
  /**
   * Matcher saved by the last evaluation and taken back by resolveState; null when none is held.
   */
  private SectionMatcher pendingState;
  
  SectionCondition(SectionRef ref, TemplateContext context)
  {
    stockSectionQuery = null;
    paramsQuery = null;
    contextQuery = null;
    pendingState = null;
    
    sectionSpec = ref;
    location = ref.getOwner();
    this.context = context;
  }

  public void bind(BindingContext bindingContext)
    throws GeneratorException
  {
    // Mode is read at bind time, so bind must run before any match call; only mode 1 needs the
    // name query.
    mode = sectionSpec.getMode();
    
    if (mode == 1) {
      String expr = sectionSpec.getNameExpr();
      stockSectionQuery = bindingContext.compileText(expr, STOCK_SECTION_LOCATION);
    }
    
    String expr = sectionSpec.getParamsExpr();    
    paramsQuery = bindingContext.compileQuery(expr, QueryConstants.OBJECT_ARRAY_CLASS, PARAMS_LOCATION);
    
    expr = sectionSpec.getPassedElementExpr();
    
    // Without a context expression, resolveContext falls back to the QueryContext's own context
    // element.
    if (StringUtils.isNotBlank(expr)) {
      contextQuery = bindingContext.compileElement(expr, CONTEXT_LOCATION);
    }
  }
  
  /**
   * True only if the referenced section is set and its body's flagged field is set. The section
   * must implement BodyHolder, or this throws ClassCastException.
   */
  public boolean isReady()
  {
    Section section = sectionSpec.getSection();
    return section != null ? ((BodyHolder) section).getBody().flagged : false;
  }

  private SectionMatcher resolveState(QueryContext ctx)
    throws GeneratorException
  {
    SectionMatcher state = null;
    
    // Any mode other than 0 or 1 leaves state null, so callers return false or 0.
    switch (mode) {
    case 0:
      if (pendingState != null) {
        state = pendingState;
        pendingState = null;
      }
      else {
        Section section2 = sectionSpec.getSection();
        state = SectionMatcher.of(section2);
      }
      break;
    case 1:
      Section section = null;
      
      if (stockSectionQuery != null) {
        String stockSectionName;
        
        try {
          stockSectionName = ctx.evaluateString(stockSectionQuery).trim();
        }
        catch (FlexQueryException e) {
          throw ExceptionUtil.create(e, location, STOCK_SECTION_LOCATION);
        }
        
        // A blank or all-space name yields no section and thus no match, while a non-blank unknown
        // name is an error.
        if (stockSectionName.length() > 0) {
          section = (Section) context.sections.get(stockSectionName);
          
          if (section == null) {        
            String message = StringUtils.format("Unknown stock-section '%1%'", stockSectionName);    
            throw new GeneratorException(message, location, STOCK_SECTION_LOCATION);
          }
        }
      }
      
      if (section != null) {
        // A reused matcher is repointed, since the name may evaluate to a different section on
        // each call.
        if (pendingState != null) {
          state = pendingState;
          pendingState = null;
          state.setSection(section);
        }
        else {
          state = SectionMatcher.of(section);
        }
      }

    }
    
    return state;
  }
  
  private ElementNode resolveContext(QueryContext ctx)
    throws GeneratorException
  {
    ElementNode elementContext;
    
    if (contextQuery != null) {
      try {
        elementContext = ctx.evaluateElement(contextQuery, sectionSpec.getPassedElementTarget());
      }
      catch (SyreNixException e) {
        throw ExceptionUtil.create(e, location, CONTEXT_LOCATION);
      }
    }
    else {
      elementContext = ctx.getContextElement();
    }
    
    return elementContext;
  }
  
  private Object[] resolveParams(QueryContext ctx)
    throws GeneratorException
  {
    Object[] params = null;
    
    if (paramsQuery != null) {
      try {
        params = (Object[]) ctx.evaluateArray(paramsQuery);
      }
      catch (FlexQueryException e) {
        throw ExceptionUtil.create(e, location, PARAMS_LOCATION);
      }
    }
    
    return params;
  }
  
  public boolean matches(QueryContext ctx)
    throws GeneratorException
  {
    ElementNode elementContext = resolveContext(ctx);
    
    // A null context element ends the call before resolveState, so a held matcher stays held.
    if (elementContext == null) {
      return false;
    }
    
    SectionMatcher state = resolveState(ctx);
    
    if (state == null) {
      return false;
    }
    
    Object[] params = resolveParams(ctx);
    boolean result = state.matches(ctx, location, elementContext, params);
    
    // resolveState always clears pendingState when it returns a matcher, so a non-null value here
    // was stored by a nested call during the match. That one is kept and this matcher is released.
    if (pendingState == null) {
      state.saveState();
      pendingState = state;
    }
    else {
      state.release();
    }
    
    return result;
  }
  
  /**
   * Same flow as matches, passing firstFlag on to the matcher.
   */
  public boolean matchesFlagged(QueryContext ctx, boolean firstFlag)
    throws GeneratorException
  {
    ElementNode elementContext = resolveContext(ctx);
    
    if (elementContext == null) {
      return false;
    }
    
    SectionMatcher state = resolveState(ctx);
    
    if (state == null) {
      return false;
    }
    
    Object[] params = resolveParams(ctx);
    boolean result = state.matchesFlagged(ctx, location, elementContext, params, firstFlag);
    
    if (pendingState == null) {
      state.saveState();
      pendingState = state;
    }
    else {
      state.release();
    }
    
    return result;
  }
  
  /**
   * Same flow again, returning 0 instead of false for a missing element or section.
   */
  public int countMatches(QueryContext ctx)
    throws GeneratorException
  {
    ElementNode elementContext = resolveContext(ctx);
    
    if (elementContext == null) {
      return 0;
    }
    
    SectionMatcher state = resolveState(ctx);
    
    if (state == null) {
      return 0;
    }
    
    Object[] params = resolveParams(ctx);
    int count = state.countMatches(ctx, location, elementContext, params);
    
    if (pendingState == null) {
      state.saveState();
      pendingState = state;
    }
    else {
      state.release();
    }

    return count;
  }

}
