/*
 * Runs an inner evaluator either inside a freshly created child frame of this element's layout
 * type or directly in the current frame. A child frame is used only when the current frame has a
 * different kind and accepts that type. Each entry point keeps the same order: open scope and
 * frame, run the init expression, do the inner work, run the finish expression, close the scope,
 * then reset the child frame. In evaluate the output checker can short-circuit before init runs.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.StockSection;

/**
 * Section element that renders its content into a nested frame of its own layout type when the
 * current frame accepts that type.
 */
final class ContextElement extends TransformRenderer {
  /**
   * Same object as the owner; the superclass receives it as a StockSection, this field keeps the
   * ElementEvaluator view.
   */
  private ElementEvaluator inner;

  ContextElement (KitGenerator generator, ElementEvaluator owner) {
    super (generator, (StockSection)owner);
    this.inner = owner;
  }

  public boolean evaluate (GeneratorContextImpl ctx, GOMElementImpl target)
    throws GeneratorException {
    boolean accepted;
    LayoutBox current = ctx.currentFrame;
    int type = getElementType();
    // Example: a current frame of the same kind runs the inner evaluator in place without a new
    // frame.
    if (type != current.getKind() && current.accepts (type)) {
      LayoutBox child = createElementFor (ctx, current);
      ctx.beginScope();
      ctx.setFrame (child);
      // The target becomes the current node only after the child frame is set in the new scope.
      ctx.updateCurrentNode (target, true);

      if (checkerExpr != null) {
        int checkValue = getCheckerValue (ctx);
        if (checkValue != 0) {
          ctx.endScope();
          // The early exit still closes the scope and resets the child frame.
          child.reset();
          return checkValue > 0;
        }
      }
      // Init runs after the checker, so a short-circuiting checker skips both init and finish.
      if (initExpr != null)
        runInit (ctx);

      accepted = inner.matches (ctx);

      if (finishExpr != null)
        runFinish (ctx);
      ctx.endScope();
      child.reset();
    } else {
      // No new frame here; whether a scope must be closed depends on enterNode.
      if (ctx.enterNode (target)) {

        if (checkerExpr != null) {
          int checkValue = getCheckerValue (ctx);
          if (checkValue != 0) {
            ctx.endScope();
            return checkValue > 0;
          }
        }
        if (initExpr != null)
          runInit (ctx);
        accepted = inner.matches (ctx);
        if (finishExpr != null)
          runFinish (ctx);
        ctx.endScope();
      } else {

        if (checkerExpr != null) {
          int checkValue = getCheckerValue (ctx);
          if (checkValue != 0)
            return checkValue > 0;
        }

        if (initExpr != null)
          runInit (ctx);
        accepted = inner.matches (ctx);
        if (finishExpr != null)
          runFinish (ctx);
      } // if
    } // if
    return accepted;
  } // evaluate()

  public boolean evaluateRepeat (GeneratorContextImpl ctx, GOMElementImpl target,
    boolean accepted) throws GeneratorException {
    if (hasNodes())
      accepted = true;
    boolean v = false;
    // Recorded so the scope is closed last, after the finish expression; init here runs before the
    // frame choice, unlike evaluate.
    boolean entered = ctx.enterNode (target);
    if (initExpr != null)
      runInit (ctx);

    LayoutBox current = ctx.currentFrame;
    int type = getElementType();
    if (type != current.getKind() && current.accepts (type)) {
      LayoutBox child = createElementFor (ctx, current);
      ctx.beginScope();
      ctx.setFrame (child);
      child.startBlock();
      if (inner.matchesFlag (ctx, accepted)) {
        v = true;
        // Once the inner evaluator matched, the child is flushed with accepted false; v is true if
        // either the match or the flush reports output.
        accepted = false;
      }
      if (child.flush (accepted))
        v = true;
      ctx.endScope();
      child.reset();
    } else {
      v = inner.matchesFlag (ctx, accepted);

    } // if
    if (v && hasNodes())
      fillMissingKeys (ctx, false);
    if (finishExpr != null)
      runFinish (ctx);

    if (entered)
      ctx.endScope();

    return v;
  } // evaluateRepeat()

  public int resolveFlags (GeneratorContextImpl ctx) throws GeneratorException {
    if (initExpr != null)
      runInit (ctx);

    int count;
    LayoutBox current = ctx.currentFrame;
    int type = getElementType();
    if (type != current.getKind() && current.accepts (type)) {
      LayoutBox child = createElementFor (ctx, current);
      ctx.beginScope();
      ctx.setFrame (child);
      // beforeChildren and finish bracket the count in the child frame, and the child is reset
      // only after its scope closes.
      child.beforeChildren();
      count = inner.countMatches (ctx);
      child.finish();
      ctx.endScope();
      child.reset();
    } else {
      count = inner.countMatches (ctx);
    } // if

    if (finishExpr != null)
      runFinish (ctx);

    return count;
  } // resolveFlags()

} // ContextElement
