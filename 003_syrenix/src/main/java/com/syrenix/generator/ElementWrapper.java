/*
 * Runs a query condition either inside a newly created output node or directly in the current one.
 * When this item's kind differs from the current node's type and the current node accepts it, each
 * method creates a node of that kind, enters a scope with it as the state, runs the condition,
 * then exits the scope and finishes the node. Otherwise the condition runs in place. Init and
 * finish expressions are run before and after the condition.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

/**
 * Runs the wrapped condition inside a new output node when the current
 * node accepts this item's kind.
 */
final class ElementWrapper
  extends OutputNotifier {

  private QueryCondition wrapped;

  ElementWrapper(TemplateGenerator ctx, QueryCondition ops) {
    super(ctx, (Section) ops);
    this.wrapped = ops;
  }

  public boolean evaluate(GeneratorContext ctx, ElementNode curElem)
    throws GeneratorException {

    StepNode target;
    StepNode curBlock = ctx.currentState;
    int type = getKind();
    boolean matches;
    // Nodes of the same type don't nest: an item of kind 6 inside a kind-6 node runs in place.
    if (type != curBlock.getType() && curBlock.accepts(type)) {
      target = createNode(ctx, curBlock);
      ctx.enterScope();
      ctx.setState(target);
      ctx.changeElement(curElem, true);
      if (outputChecker != null) {
        int status = checkOutput(ctx);
        // A positive status returns true and a negative one false, without running init, the
        // condition or finish; the new node is still finished.
        if (status != 0) {
          ctx.exitScope();
          target.finish();
          return (status > 0);
        }
      }
      if (initExpr != null)
        runInit(ctx);
      matches = wrapped.matches(ctx);
      if (finishExpr != null)
        runFinish(ctx);
      ctx.exitScope();
      target.finish();
    }
    else if (ctx.switchElement(curElem)) {
      if (outputChecker != null) {
        int status = checkOutput(ctx);
        if (status != 0) {
          ctx.exitScope();
          return (status > 0);
        }
      }
      if (initExpr != null)
        runInit(ctx);
      matches = wrapped.matches(ctx);
      if (finishExpr != null)
        runFinish(ctx);
      ctx.exitScope();
    }
    else {
      if (outputChecker != null) {
        int status = checkOutput(ctx);
        if (status != 0)
          return (status > 0);
      }
      if (initExpr != null)
        runInit(ctx);
      matches = wrapped.matches(ctx);
      if (finishExpr != null)
        runFinish(ctx);
    }
    return matches;
  }

  public boolean evaluateWith(GeneratorContext ctx, ElementNode curElem, boolean partial)
    throws GeneratorException {

    // With filters the condition always runs in partial mode, and filters are applied only after a
    // match.
    if (hasFilters())
      partial = true;

    boolean matched = false;
    boolean startScope;
    startScope = ctx.switchElement(curElem);

    if (initExpr != null)
      runInit(ctx);

    StepNode target;
    StepNode curBlock = ctx.currentState;
    int type = getKind();

    if (type != curBlock.getType() && curBlock.accepts(type)) {
      target = createNode(ctx, curBlock);
      ctx.enterScope();
      ctx.setState(target);
      target.prepare();
      if (wrapped.matchesWith(ctx, partial)) {
        // A full match clears partial, so checkFinal is then asked about a complete result.
        partial = false;
        matched = true;
      }
      // The node can still report a match even when the condition did not match.
      if (target.checkFinal(partial))
        matched = true;
      ctx.exitScope();
      target.finish();
    }
    else {
      matched = wrapped.matchesWith(ctx, partial);
    }

    if (matched) {
      if (hasFilters())
        applyFilters(ctx, false);
    }

    if (finishExpr != null)
      runFinish(ctx);

    if (startScope)
      ctx.exitScope();
    return matched;
  }

  public int emit(GeneratorContext ctx)
    throws GeneratorException {

    if (initExpr != null)
      runInit(ctx);

    StepNode target;
    StepNode curBlock = ctx.currentState;
    int contentType;
    int type = getKind();

    if (type != curBlock.getType() && curBlock.accepts(type)) {
      target = createNode(ctx, curBlock);
      ctx.enterScope();
      ctx.setState(target);
      // begin and end surround the condition's output inside the new node, before the scope is
      // exited and the node is finished.
      target.begin();
      contentType = wrapped.countMatches(ctx);
      target.end();
      ctx.exitScope();
      target.finish();
    }
    else {
      contentType = wrapped.countMatches(ctx);
    }

    if (finishExpr != null)
      runFinish(ctx);

    return contentType;
  }
}
