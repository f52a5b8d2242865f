/*
 * Base for generator items tied to one template component. initialize compiles the component's
 * optional context, output-check, init and finish expressions into queries, which subclasses run
 * around their evaluate, evaluateWith and emit. resolveContext picks the element an item works on.
 * emitWithContext wraps emit with element switching, filter dispatch and deferred output.
 * createNode builds the output node for a kind code. Every compile helper delegates to the
 * template, with this component as the owner.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsm.DocElementType;
import com.syrenix.element.CompositeBlock;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.FieldElement;
import com.syrenix.element.FlagHolder;

import java.util.Vector;

/**
 * A common base for generator items bound to a template element.
 */
abstract class AttributeItem extends LinkChain {
  /** Template element represented by this item. */
  protected TemplateComponent element;

  /**
   * When true, resolveContext returns null at once without running the filter or the context
   * expression; initialize sets it.
   */
  private boolean contextless = true;
  private FlexQuery contextFilter = null;
  private FlexQuery contextExpr = null;
  /**
   * Compiled with an integer result type so that checkOutput can read it as a Number; a null value
   * means the item has no output check.
   */
  protected FlexQuery outputChecker = null;

  protected FlexQuery initExpr = null;
  protected FlexQuery finishExpr = null;

  /**
   * Reset by initialize: it becomes true only for a component whose max occurrence is exactly 1,
   * in multi-file mode, that has filters.
   */
  boolean hasSubelements = false;

  /**
   * Created lazily for the first kind-4 node and then shared by every later kind-4 node this item
   * creates.
   */
  private LayoutContext layoutContext = null;

  AttributeItem(TemplateGenerator ctx, TemplateComponent elem) {
    super(ctx, elem);
    element = elem;
  }

  /** Compiles the element's expressions. */
  protected void initialize()
    throws GeneratorException {
    // For example, a max occurrence of 3, or any value when not in multi-file mode, skips
    // super.initialize and leaves hasSubelements false.
    if (element.getMaxOccurs() != 1 || !context.multiFile)
      hasSubelements = false;
    else {
      super.initialize();
      hasSubelements = hasFilters();
    }

    // A component that has no context, or that is enabled, never resolves a context element.
    contextless = !element.hasContext() || element.isEnabled();
    contextFilter = context.template.createEnablingQuery((FlagHolder) element);
    String attr = element.getContextExpression();
    // An empty attribute leaves the query null; callers test for null before they run it.
    if (attr.length() > 0) {
      contextExpr = compileClassQuery(attr, "at Context Element Expression");
    }

    attr = element.getOutputCheckExpression();
    if (attr.length() > 0) {
      outputChecker = compileQuery(attr, TypeCodes.INTEGER_TYPE,
        "at Output Checker Expression");
    }

    attr = element.getInitExpression();
    if (attr.length() > 0) {
      initExpr = compileFlexQuery(attr, "at Init Expression");
    }

    attr = element.getFinishExpression();
    if (attr.length() > 0) {
      finishExpr = compileFlexQuery(attr, "at Finish Expression");
    }
  }

  /**
   * Returns null for "no element" in four cases, checked in this order: the item is contextless,
   * the enabling filter rejects the component, the context expression yields null, or the element
   * cannot be narrowed to the component's type. Otherwise it returns the current element or the
   * expression's result.
   */
  final ElementNode resolveContext(GeneratorContext ctx)
    throws GeneratorException
  {
    if (contextless)
      return null;
    if (contextFilter != null) {
      if (!ctx.selectElement(contextFilter, element))
        return null;
    }
    ElementNode curElem = ctx.getCurrentElement();
    if (contextExpr != null) {
      try {
        curElem = ctx.selectElementValue(contextExpr);
      }
      catch (SyreNixException exc) {
        // Wraps the failure together with the component and its location text, so errors point at
        // the template element.
        throw new GeneratorException(exc, element, "at Context Element Expression");
      }
      if (curElem == null)
        return null;
    }
    DocElementType docType = element.getElementType();
    if (docType != null) {
      try {
        // Runs against the expression's result if there was one, otherwise against the current
        // element.
        if (!curElem.narrowType(docType))
          return null;
      }
      catch (DSMException exc) {
        throw new GeneratorException(exc, element);
      }
    }
    return curElem;
  }

  final int checkOutput(GeneratorContext ctx)
    throws GeneratorException
  {
    try {
      // The cast relies on the integer result type given at compile time; callers treat a nonzero
      // result as the decision itself.
      Number res = (Number) ctx.queryEvaluator.evaluateQuery(outputChecker);
      return res.intValue();
    }
    catch (FlexQueryException exc) {
      throw new GeneratorException(exc, element, "at Output Checker Expression");
    }
  }

  /**
   * Does no null check of its own, so callers must test initExpr first; runFinish does the same
   * with finishExpr.
   */
  protected final void runInit(GeneratorContext ctx)
    throws GeneratorException
  {
    try {
      ctx.evaluate(initExpr);
    }
    catch (FlexQueryException exc) {
      throw new GeneratorException(exc, element, "at Init Expression");
    }
  }

  protected final void runFinish(GeneratorContext ctx)
    throws GeneratorException
  {
    try {
      ctx.evaluate(finishExpr);
    }
    catch (FlexQueryException exc) {
      throw new GeneratorException(exc, element, "at Finish Expression");
    }
  }

  int getKind() {
    return element.getKind();
  }

  int getDepth() {
    return element.getDepth();
  }

  public abstract boolean evaluate(GeneratorContext formulaCalculator,
    ElementNode curElem)
    throws GeneratorException;

  public abstract boolean evaluateWith(GeneratorContext formulaCalculator,
    ElementNode curElem, boolean emitEmpty) throws GeneratorException;

  public abstract int emit(GeneratorContext formulaCalculator)
    throws GeneratorException;

  protected int emitWithContext(GeneratorContext ctx, ElementNode curElem)
    throws GeneratorException
  {
    // Records whether switchElement opened a scope, so that each return path exits exactly that
    // scope.
    boolean startScope = ctx.switchElement(curElem);
    StepNode curBlock = ctx.currentState;
    int contentType;
    // A node that has already matched emits directly and skips filter dispatch and deferral.
    if (curBlock.matched) {
      contentType = emit(ctx);
    }
    else {
      ImageWriter out = context.output;
      if (hasFilters()) {
        ChainLink[] targets = resolveMatches(ctx, false);
        if (targets != null) {
          // The mode is 0 while the item is evaluated and 2 afterwards, whether or not it matched.
          ctx.mode = 0;
          if (evaluate(ctx, curElem)) {
            ctx.mode = 2;
            out.dispatchElement(curBlock, targets);
            // When output is deferred for this block, the emitted content is flushed right after
            // emit.
            if (out.tryDefer(curBlock, this)) {
              contentType = emit(ctx);
              out.flushDeferred();
            }
            else {
              contentType = emit(ctx);
            }
            out.handleElement(curBlock, targets);
          }
          else {
            ctx.mode = 2;
            contentType = 0;
          }
          if (startScope)
            ctx.exitScope();
          return contentType;
        }
      }
      if (out.tryDefer(curBlock, this)) {
        contentType = emit(ctx);
        out.flushDeferred();
      }
      else {
        contentType = emit(ctx);
      }
    }
    if (startScope)
      ctx.exitScope();
    return contentType;
  }

  /**
   * A null wrapper gives false. Each child is cast to SectionProvider, and the search stops at the
   * first child whose section is flagged.
   */
  boolean hasFlaggedSubelements(CompositeBlock wrapper) {
    if (wrapper != null) {
      Vector children = wrapper.getChildList();
      int size = children.size();
      for (int i = 0; i < size; i++) {
        if (((SectionProvider) children.get(i)).getSection().flagged)
          return true;
      }
    }
    return false;
  }

  /**
   * Needs a non-null, non-enabled fixture that is also a CompositeBlock with a flagged child.
   */
  boolean hasFlaggedChildren(FieldElement fixture) {
    return (fixture != null && !fixture.isEnabled() && hasFlaggedSubelements((CompositeBlock) fixture));
  }

  /**
   * Kinds 2 and 3 create pool states. Kind 4 creates an expression state that gets the shared
   * layout context instead of an element. Kinds 5, 6 and 8 create declaration, block and void
   * states. Any other kind returns null. Kinds 4 to 8 require the parent to be an
   * AbstractFlowContainer.
   */
  protected StepNode createNode(GeneratorContext ctx, int type, StepNode mustacheParent) {
    StepNode target = null;
    switch (type) {
    case 2:
    case 3:
      target = ctx.createPoolState(mustacheParent);
      target.setElement(element);
      break;
    case 4:
      if (layoutContext == null)
        layoutContext = new LayoutContext(element);
      target = ctx.createExprState((AbstractFlowContainer) mustacheParent);
      ((ExprState) target).setBlock(layoutContext);
      break;
    case 5:
      target = ctx.createDeclState((AbstractFlowContainer) mustacheParent);
      target.setElement(element);
      break;
    case 6:
      target = ctx.createBlockState((AbstractFlowContainer) mustacheParent);
      target.setElement(element);
      break;
    case 8:
      target = ctx.createVoidState((AbstractFlowContainer) mustacheParent);
      target.setElement(element);
      break;
    }
    return target;
  }

  /**
   * Uses this component's own kind, which is how ElementWrapper creates its nodes.
   */
  protected StepNode createNode(GeneratorContext ctx, StepNode mustacheParent) {
    return createNode(ctx, getKind(), mustacheParent);
  }

  FlexQuery compileQuery(String attr, Class returnType, String debugPath)
    throws GeneratorException {
    return context.template.createQuery(attr, returnType, element, debugPath);
  }

  FlexQuery compileFlexQuery(String attr, String debugPath)
    throws GeneratorException {
    return context.template.createQueryFor(attr, element, debugPath);
  }

  /**
   * Same as compileQuery, with the result type fixed to string; the two helpers below fix it to
   * boolean and to binary.
   */
  FlexQuery compileCaseQuery(String attr, String debugPath)
    throws GeneratorException {
    return context.template.createQuery(attr, TypeCodes.STRING_TYPE, element,
      debugPath);
  }

  FlexQuery compileByteQuery(String attr, String debugPath)
    throws GeneratorException {
    return context.template.createQuery(attr, TypeCodes.BOOLEAN_TYPE, element,
      debugPath);
  }

  FlexQuery compileAnyQuery(String attr, String debugPath)
    throws GeneratorException {
    return context.template.createQuery(attr, TypeCodes.BINARY_TYPE, element,
      debugPath);
  }

  /**
   * The result type is a GOM element class, which resolveContext needs for the context expression.
   */
  FlexQuery compileClassQuery(String attr, String debugPath)
    throws GeneratorException {
    return context.template.createQuery(attr, GOMElement.CLASS, element,
      debugPath);
  }
}
