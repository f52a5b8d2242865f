/*
 * Wraps a delegate processor and falls back to a compiled alternative expression when the delegate
 * yields nothing. initialize first lets the delegate process this element, then compiles the
 * alternative formula. evaluate and evaluateRepeat treat a non-empty formula result as a match
 * whenever the delegate does not match. resolveFlags renders the formula text into the current
 * frame when the delegate counts zero matches. Whenever ctx.enterNode returns true, every exit
 * path must call ctx.endScope.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.AbstractFormulaElement;

/**
 * Formula element with fallback expression. If delegate element node cannot fill formula, try to
 * evaluate formula expression.
 * */
final class AlternativeFormula extends ScopeBase {
  /**
   * Processor consulted first; the formula is only a fallback for it.
   */
  private Processor delegate;
  private FlexQuery formula;

  AlternativeFormula (KitGenerator generator,
    AbstractFormulaElement owner, Processor delegate) {
    super (generator, owner);
    this.delegate = delegate;
  } // AlternativeFormula()

  protected void initialize () throws GeneratorException {
    super.initialize();
    // The delegate must be processed before its active state is read; hasFormulas is only raised
    // here, never cleared.
    delegate.process (this);
    if (delegate.isActive())
      hasFormulas = true;
    // The cast relies on the owner given to the constructor being an AbstractFormulaElement.
    formula = compileExpression (((AbstractFormulaElement)borderedElement).getAltFormula(),
      "At Alternative Formula Expression");
  } // initialize()

  private String evaluateFormula (GeneratorContextImpl ctx) throws GeneratorException {
    try {
      return ctx.evaluateToString (formula);
    } catch (FlexQueryException e) {
      // Rethrows with the element and location so the error points at the alternative formula.
      throw ImageUtils.wrapGeneratorException (e, borderedElement, "At Alternative Formula Expression");
    } // try
  } // evaluateFormula()

  public boolean evaluate (GeneratorContextImpl ctx, GOMElementImpl target)
    throws GeneratorException {
    boolean value;
    // Both branches do the same work; this one opened a scope, so even the early checker return
    // must close it.
    if (ctx.enterNode (target)) {
      if (checkerExpr != null) {
        // A positive checker value forces true and a negative one forces false, skipping the
        // delegate and formula; zero falls through, e.g. 3 returns true at once.
        int checkValue = getCheckerValue (ctx);
        if (checkValue != 0) {
          ctx.endScope();
          return (checkValue > 0);
        }
      }

      value = delegate.matches (ctx);
      if (!value)
        value = evaluateFormula (ctx).length() > 0;
      ctx.endScope();
    } else {
      if (checkerExpr != null) {
        int checkValue = getCheckerValue (ctx);
        if (checkValue != 0)
          return (checkValue > 0);
      }

      value = delegate.matches (ctx);
      if (!value)
        value = evaluateFormula (ctx).length() > 0;
    } // if
    return value;
  } // evaluate()

  public boolean evaluateRepeat (GeneratorContextImpl ctx, GOMElementImpl target, boolean accepted)
    throws GeneratorException {
    boolean value;
    // Elements with nodes always allow the formula fallback.
    if (hasNodes())
      accepted = true;

    if (ctx.enterNode (target)) {
      value = delegate.matchesFlag (ctx, accepted);
      if (!value && accepted)
        value = evaluateFormula (ctx).length() > 0;
      // Missing keys are filled only after a successful match, and inside the scope when one was
      // entered.
      if (value && hasNodes())
        fillMissingKeys (ctx, false);
      ctx.endScope();
    } else {
      value = delegate.matchesFlag (ctx, accepted);
      if (!value && accepted)
        value = evaluateFormula (ctx).length() > 0;
      if (value && hasNodes())
        fillMissingKeys (ctx, false);
    } // if
    return value;
  } // evaluateRepeat()

  public int resolveFlags (GeneratorContextImpl ctx) throws GeneratorException {
    // Styled path, taken only when items exist and the current frame is closed.
    if (items != null && ctx.currentFrame.closed) {
      LinkTarget[] styles = evaluateItems (ctx);
      if (styles != null) {
        ElementRenderer anchorChain = (ElementRenderer)ctx.currentFrame;
        // Order matters: flush the pending style, push these styles, count, then pop the same
        // styles.
        int value = anchorChain.flushStyle();
        anchorChain.pushStyles (styles);
        int cnt = delegate.countMatches (ctx);
        anchorChain.setSource (borderedElement);
        // With no delegate matches the formula text is rendered under the pushed styles; otherwise
        // the count is ORed into the flushed value.
        if (cnt == 0) {
          value |= anchorChain
            .renderText (
              evaluateFormula (ctx));
        } else
          value |= cnt;
        anchorChain.popStyles (styles);
        return value;
      } // if
    } // if

    int b = delegate.countMatches (ctx);
    if (b == 0) {
      // no content, evaluate expression
      String txt = evaluateFormula (ctx);
      if (txt.length() > 0) {
        // A flagged frame takes the text directly and the result counts as one match.
        if (ctx.isFrameFlagged()) {
          ctx.writeText (txt);
          b = 1;
        } else {
          LayoutBox currentFrame = ctx.currentFrame;
          switch (currentFrame.getKind()) {
          // The block is opened before the attribute frame is obtained and closed after that frame
          // is finished and reset.
          case 1: // element frame
            ElementNode elFrame = (ElementNode)currentFrame;
            elFrame.beginBlock();
            ElementRenderer af = ctx.obtainAttributeFrame (elFrame);
            af.setSource (borderedElement);
            af.beforeChildren();
            b = af.renderText (txt);
            af.finish();
            af.reset();
            elFrame.endBlock();
            break;
          case 7: // attribute frame
            ElementRenderer aFrame = (ElementRenderer)currentFrame;
            aFrame.setSource (borderedElement);
            b = aFrame.renderText (txt);
            if (b != 0) {
              ElementWriter sw = context.outputTarget;
              // When output is buffered, rendered text marks the buffered element as non-empty.
              if (sw.buffering)
                sw.elementBuffer.markNonEmpty();
            } // if
            break;
          // Other frame kinds discard the text and leave the result at 0.
          default:
            break;
          } // switch
        } // if
      } // if
    } // if
    return b;
  } // resolveFlags()

} // AlternativeFormula
