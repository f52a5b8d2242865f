package com.syrenix.generator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AltFormulaElement;

/**
 * A formula item that falls back to an alternative formula expression
 * when its condition produces nothing.
 */
final class AlternativeFormula extends ElementSelectorBase {
  /**
   * Condition tried first; the alternative formula is only evaluated when this condition yields
   * nothing.
   */
  private Condition fallbackFormula;
  private FlexQuery alternativeQuery;

  AlternativeFormula(TemplateGenerator ctx, AltFormulaElement elem,
    Condition cond) {
    super(ctx, elem);
    fallbackFormula = cond;
  }

  @Override
  protected void initialize() throws GeneratorException {
    super.initialize();
    fallbackFormula.attach(this);
    // An else branch on the condition makes this item report subelements even when initialization
    // left the flag false.
    if (fallbackFormula.hasElseBranch())
      hasSubelements = true;
    // Compiled once here; evaluateAlternative relies on this being set, so it must not run before
    // initialize().
    alternativeQuery = compileFlexQuery(
      ((AltFormulaElement) parentScope).getAltFormula(), "at Alternative Formula Expression");
  }

  private String evaluateAlternative(GeneratorContext formulaCalculator)
    throws GeneratorException {
    try {
      return formulaCalculator.evaluateToString(alternativeQuery);
    }
    catch (FlexQueryException exc) {
      throw ErrorFactory.wrap(exc, parentScope, "at Alternative Formula Expression");
    }
  }

  /**
   * Returns true if the condition matches or the alternative formula
   * produces a non-empty text.
   * @param ctx the formula calculator instance.
   * @param curElem element to be used as context.
   * @return boolean
   */
  public boolean evaluate(GeneratorContext ctx, ElementNode curElem)
    throws GeneratorException {
    boolean matched;
    // When switchElement returns true a scope was opened, and every exit from this branch must
    // call exitScope first.
    if (ctx.switchElement(curElem)) {
      if (outputChecker != null) {
        int status = checkOutput(ctx);
        // A nonzero output check decides the result on its own: positive means matched, negative
        // means not matched. Zero falls through to the normal test.
        if (status != 0) {
          ctx.exitScope();
          return (status > 0);
        }
      }
      matched = fallbackFormula.matches(ctx);
      // An empty alternative text counts as no match, so a formula returning "" behaves like a
      // failed condition.
      if (!matched)
        matched = evaluateAlternative(ctx).length() > 0;
      ctx.exitScope();
    }
    else {
      if (outputChecker != null) {
        int status = checkOutput(ctx);
        if (status != 0)
          return (status > 0);
      }
      matched = fallbackFormula.matches(ctx);
      if (!matched)
        matched = evaluateAlternative(ctx).length() > 0;
    }
    return matched;
  }

  /**
   * Returns true if the condition matches or, when partial output is allowed,
   * the alternative formula produces a non-empty text.
   * @param ctx the formula calculator instance.
   * @param curElem element to be used as context.
   * @return boolean
   */
  public boolean evaluateWith(GeneratorContext ctx, ElementNode curElem, boolean partial)
    throws GeneratorException {
    boolean matched;
    // Filters force partial mode, so with filters present the alternative formula is always
    // consulted on a failed condition.
    if (hasFilters())
      partial = true;
    if (ctx.switchElement(curElem)) {
      matched = fallbackFormula.matchesWith(ctx, partial);
      if (!matched) {
        if (partial) {
          matched = evaluateAlternative(ctx).length() > 0;
        }
      }
      if (matched) {
        // Filters are applied only after a match, never for a rejected element.
        if (hasFilters())
          applyFilters(ctx, false);
      }
      ctx.exitScope();
    }
    else {
      matched = fallbackFormula.matchesWith(ctx, partial);
      if (!matched) {
        if (partial) {
          matched = evaluateAlternative(ctx).length() > 0;
        }
      }
      if (matched) {
        if (hasFilters())
          applyFilters(ctx, false);
      }
    }
    return matched;
  }

  /**
   * Emits the condition's output, or the alternative formula's text
   * when the condition produced nothing.
   * @param ctx the formula calculator instance.
   * @return the content type flags of the emitted output.
   */
  public int emit(GeneratorContext ctx) throws GeneratorException {
    int contentType = 0;
    // Retargeted path: only taken when the current state is finished and targets resolve. It
    // assumes that state is an ImageNode.
    if (resolveSteps != null) {
      StepNode curBlock = ctx.currentState;
      if (curBlock.finished) {
        Target[] targets = resolveTargets(ctx);
        if (targets != null) {
          ImageNode source = (ImageNode) curBlock;
          int mode = source.getSavedFlags();
          // Targets are pushed before the condition emits and popped before returning, so output
          // goes to them only for this call.
          source.applyTargets(targets, false);
          contentType = fallbackFormula.countMatches(ctx);
          source.setElement(parentScope);
          // A zero count means the condition emitted nothing, so the alternative text is emitted
          // in its place. The saved flags are merged into the result in both cases.
          if (contentType == 0) {
            mode |= source.applyString(evaluateAlternative(ctx));
            contentType = mode;
          }
          else {
            contentType |= mode;
          }
          source.resetTargets(targets);
          return contentType;
        }
      }
    }
    contentType = fallbackFormula.countMatches(ctx);
    if (contentType == 0) {
      String alt = evaluateAlternative(ctx);
      if (alt.length() > 0) {
        // While recording, the text is written straight to the context and reported as content
        // type 1.
        if (ctx.isRecording()) {
          contentType = 1;
          ctx.writeText(alt);
        }
        else {
          StepNode target = ctx.currentState;
          // Type 2 wraps the text in a new group and void state. Type 8 writes into the current
          // cell. Any other state type emits nothing and returns 0.
          switch (target.getType()) {
          case 2:
            AbstractFlowContainer group = (AbstractFlowContainer) target;
            group.beginGroup();
            ImageNode void_node = ctx.createVoidState(group);
            void_node.setElement(parentScope);
            void_node.begin();
            contentType = void_node.applyString(alt);
            void_node.end();
            void_node.finish();
            group.endGroup();
            break;
          case 8:
            ImageNode cell = (ImageNode) target;
            cell.setElement(parentScope);
            if ((contentType = cell.applyString(alt)) != 0) {
              ImageWriter output = this.context.output;
              // Deferred output is flushed only when the cell actually received content.
              if (output.hasDeferred)
                output.deferred.flush();
            }
            break;
          default:
          }
        }
      }
    }
    return contentType;
  }
}
