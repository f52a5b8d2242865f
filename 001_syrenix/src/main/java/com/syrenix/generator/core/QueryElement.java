/*
 * Base for template elements that carry a context element, an output checker, and init and finish
 * expressions. initialize compiles each non-empty expression and the enabling guard once.
 * getContext picks the node an element applies to, and the abstract evaluate, evaluateRepeat and
 * resolveFlags do the subclass work. evaluateElement drives them: it may run evaluate in mode 0
 * before rendering, then calls resolveFlags inside the output target's buffering. createElement
 * maps layout type codes to frames obtained from the context.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.ElementType;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.TemplateComponent;
import com.syrenix.template.GroupElement;

import java.util.Vector;

/**
 * Base class for template elements with context element, output checker, init and finish
 * expressions.
 */
abstract class QueryElement extends NodeCollection {
  protected TemplateComponent element; //set:constructor
  /**
   * getContext can return a node only while this is false.
   */
  private boolean evaluateAll= true; //set:initialize()
  private FlexQuery guard = null; //set:initialize()
  private FlexQuery contextExpr = null; //set:initialize()

  protected FlexQuery checkerExpr= null; //set:initialize()
  protected FlexQuery initExpr= null; //set:initialize()
  protected FlexQuery finishExpr= null; //set:initialize()

  boolean hasFormulas= false; //set:initialize()
  /**
   * Created once on first use and shared by every sequence frame this element creates.
   */
  private TableLayout sequenceCache = null; //set:createElement()

  QueryElement (KitGenerator generator, TemplateComponent element) {
    super (generator, element);
    this.element = element;
  } // QueryElement()

  protected void initialize () throws GeneratorException {
    // Nodes are set up only for span 1 with node processing enabled; otherwise super.initialize is
    // skipped and hasFormulas stays false.
    if (element.getSpan() == 1 && context.getTemplateImpl().isNodeProcessingEnabled()) {
      super.initialize();
      hasFormulas = hasNodes();
    } else
      hasFormulas = false;
    // Example: a resolved element without the enabled flag gives false, so getContext may return a
    // node.
    evaluateAll = !element.isResolved() || element.isEnabledFlag();
    guard = context.queryCompiler.compileEnablingCondition (element);

    String ctxExpr = element.getContextElementExpr();
    // Empty expressions leave their field null, and callers test for null before running them.
    if (ctxExpr.length() > 0)
      contextExpr = compileClassExpression (ctxExpr, "at Context Element Expression");

    String checker = element.getOutputCheckerExpr();
    if (checker.length() > 0)
      checkerExpr = compileQuery (checker, QueryOptions.NUMBER_TYPE,
        "at Output Checker Expression");

    String initExp = element.getInitExpr();
    if (initExp.length() > 0)
      initExpr = compileExpression (initExp, "at Init Expression");

    String finishExp = element.getFinishExpr();
    if (finishExp.length() > 0)
      finishExpr = compileExpression (finishExp, "at Finish Expression");
  } // initialize()

  final TemplateComponent getElement () {
    return element;
  } // getElement()

  /**
   * Queries current relevant scope and returns relevant element for the query fragment. Returns null
   * if no target is found.
   */
  final GOMElementImpl getContext (GeneratorContextImpl ctx) throws GeneratorException {
    // With no guard only evaluateAll decides; otherwise the enabling condition must also hold.
    if (!evaluateAll && (guard == null || ctx.checkEnablingCondition (guard, element))) {
      GOMElementImpl target = ctx.getCurrentNode();
      if (contextExpr != null) {
        try {
          // The context expression replaces the current node, and a null result yields null.
          target = ctx.evaluateNode (contextExpr);
        } catch (SyreNixException e) {
          throw new GeneratorException (e, element, "at Context Element Expression");
        } // try
        if (target == null)
          return null;
      } // if
      ElementType matchedType = element.getMatchingTarget();
      // With a matching target type the node is returned only if it has that type; without one it
      // is returned as is.
      if (matchedType != null) {
        try {
          if (target.matchesType (matchedType)) {
            return target;
          } else {
            return null;
          } // if
        } catch (DSMException e) {
          throw new GeneratorException (e, element);
        } // try
      } else
        return target;
    } // if
    return null;
  } // getContext()

  // Expression evaluation methods

  final int getCheckerValue (GeneratorContextImpl ctx) throws GeneratorException {
    int i;
    try {
      Object v = ctx.queryEvaluator.evaluate (checkerExpr);
      // The value is truncated toward zero: 2.7 gives 2, and -0.5 gives 0, which callers treat as
      // no override.
      i = (Integer.valueOf (((Number)v).intValue())).intValue();
    } catch (FlexQueryException e) {
      throw new GeneratorException (e, element, "at Output Checker Expression");
    } // try
    return i;
  } // getCheckerValue()

  /**
   * Evaluates the init expression of the element.
   */
  protected final void runInit (GeneratorContextImpl ctx) throws GeneratorException {
    try {
      // The result is discarded; the expression runs only for its effects.
      ctx.evaluateObject (initExpr);
    } catch (FlexQueryException e) {
      throw new GeneratorException (e, element, "at Init Expression");
    } // try
  } // runInit()

  protected final void runFinish (GeneratorContextImpl ctx) throws GeneratorException {
    try {
      ctx.evaluateObject (finishExpr);
    } catch (FlexQueryException e) {
      throw new GeneratorException (e, element, "at Finish Expression");
    } // try
  } // runFinish()

  int getElementType () {
    return element.getLayout();
  } // getElementType()

  int getDepth () {
    return element.getDepth();
  } // getDepth()

  public abstract boolean evaluate (GeneratorContextImpl ctx, GOMElementImpl scope)
    throws GeneratorException;

  public abstract boolean evaluateRepeat (GeneratorContextImpl ctx, GOMElementImpl scope,
    boolean accepted) throws GeneratorException;

  public abstract int resolveFlags (GeneratorContextImpl ctx) throws GeneratorException;

  /**
   * Enters the given scope, resolves the element and renders it through the output target.
   */
  protected int evaluateElement (GeneratorContextImpl ctx, GOMElementImpl scope)
    throws GeneratorException {
    // Records whether a scope was opened, so both return paths close it.
    boolean indent = ctx.enterNode (scope);
    int b;
    LayoutBox frame = ctx.currentFrame;
    // An already started frame goes straight to resolveFlags, with no node evaluation or
    // buffering.
    if (frame.started) {
      b = resolveFlags (ctx);
    } else {
      ElementWriter sw = context.outputTarget;
      if (hasNodes()) {
        SelectorRule[] array = evaluateNodes (ctx, false);
        // A null array falls through to the plain path below.
        if (array != null) {
          boolean result;
          b = 0;
          // evaluate runs in mode 0, and mode is 2 after it in both outcomes.
          ctx.mode = 0;
          result = evaluate (ctx, scope);
          ctx.mode = 2;
          if (result) { // can run!
            // Only when evaluate accepts is the element rendered or buffered; otherwise the result
            // stays 0 and nothing is output.
            sw.renderOrBuffer (frame, array);
            // When the writer takes the element, buffering is ended after resolveFlags has written
            // into it.
            if (sw.tryHandleElement (frame, this)) {
              b = resolveFlags (ctx);
              sw.endElementBuffering();
            } else
              b = resolveFlags (ctx);
            sw.renderElement (frame, array);
          } else
            ctx.mode = 2;
          if (indent)
            ctx.endScope();
          return b;
        } // if
      } // if

      if (sw.tryHandleElement (frame, this)) {
        b = resolveFlags (ctx);
        sw.endElementBuffering();
      } else
        b = resolveFlags (ctx);
    } // if
    if (indent)
      ctx.endScope();
    return b;
  } // evaluateElement()

  // helper method
  boolean hasEnabledChild (GroupElement group) {
    boolean result= false;
    if (group != null) {
      Vector children = group.getChildren();
      int k = children.size();
      // All children are checked; the result is true if any child's renderer has formulas.
      for (int i= 0; i < k; ++i) {
        RendererHolder renderer = (RendererHolder)children.get (i);
        if (renderer.getRenderer().hasFormulas)
          result= true;
      } // for
    } // if
    return result;
  } // hasEnabledChild()

  // helper method
  boolean hasEnabledChildren (CollapsibleGroup group) {
    // True only for a non-null group not flagged as enabled that has at least one child with
    // formulas.
    return group != null &&  ! (group.isEnabledFlag())
      && hasEnabledChild (group);
  } // hasEnabledChildren()


  /** Creates a new layout element for the specified type. */
  protected LayoutBox createElement (GeneratorContextImpl ctx, int type,
    LayoutBox current) {
    LayoutBox result = null;
    // Codes 1 and 2 give an element frame, 3 a value frame, 4 a context frame, 5 a condition frame
    // and 7 an attribute frame; any other code yields null.
    switch (type) {
    case 1:
    case 2:
      result = ctx.obtainElementFrame (current);
      result.setSource (element);
      break;
    case 3: // sequence frame
      if (sequenceCache == null)
        sequenceCache = new TableLayout (element);
      // Codes 3, 4, 5 and 7 need the current frame to be an ElementNode.
      result = ctx.obtainValueFrame ((ElementNode)current);
      ((BlockRenderer)result).setBlock (sequenceCache);
      break;
    case 4:
      result = ctx.obtainContextFrame ((ElementNode)current);
      result.setSource (element);
      break;
    case 5:
      result = ctx.obtainConditionFrame ((ElementNode)current);
      result.setSource (element);
      break;
    case 7: // attribute frame
      result = ctx.obtainAttributeFrame ((ElementNode)current);
      result.setSource (element);
      break;
    default:
      break;
    } // switch
    return result;
  } // createElement()

  /** Creates a new layout element for the specified element type. */
  protected LayoutBox createElementFor (GeneratorContextImpl ctx, LayoutBox current) {
    return createElement (ctx, getElementType(), current);
  } // createElementFor()

  FlexQuery compileQuery (String source, Class resultType,
      String message) throws GeneratorException {
    // Every compile helper passes this element and the message so errors name where they arose;
    // the typed variants fix the result type.
    return context.queryCompiler.compileInContext (source, resultType, element, message);
  } // compileQuery()

  FlexQuery compileExpression (String source, String message)
    throws GeneratorException {
    return context.queryCompiler.compileUntypedInContext (source, element, message);
  } // compileExpression()

  FlexQuery compileCaseExpression (String source, String message) throws GeneratorException {
    return compileQuery (source, QueryOptions.CASE_TYPE, message);
  } // compileCaseExpression()

  FlexQuery compileByteExpression (String source, String message)
    throws GeneratorException {
    return compileQuery (source, QueryOptions.BYTE_TYPE, message);
  } // compileByteExpression()

  FlexQuery compileAnyExpression (String source, String message)
    throws GeneratorException {
    return compileQuery (source, QueryOptions.ANY_TYPE, message);
  } // compileAnyExpression()

  FlexQuery compileClassExpression (String source, String message)
    throws GeneratorException {
    return compileQuery (source, GOMElement.CLASS, message);
  } // compileClassExpression()

} // QueryElement
