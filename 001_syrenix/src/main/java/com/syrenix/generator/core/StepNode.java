/*
 * Renders a repeating section element. Each entry point follows the same steps. It creates a
 * nested layout frame when the element kind differs from the current frame's and the frame accepts
 * it, opens a scope, and creates an iterator from the collector. It then runs the init expression
 * and loads the items. The primary rule runs per item, the secondary and tertiary rules around the
 * loop, and the fallback rule on the outer frame when nothing rendered. Scopes open and close in
 * matched pairs, and context.mode is switched to 0 for trial-only passes and then restored.
 */
package com.syrenix.generator.core;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.StringUtils;

/**
 * Element that steps through the items its ElementCollector creates and tries the primary rule on
 * each item, with secondary, tertiary and fallback rules around the loop.
 */
final class StepNode extends RuleMatcher {

    /**
     * Supplies both the iterator (createLayout) and its item list (createStyle) on every
     * evaluation.
     */
    private ElementCollector stepSpec;
    /**
     * When true, iteration stops after the first item whose primary rule produces output.
     */
    private boolean stopOnFirst;
    /**
     * Stays null when the step expression is blank, which selects the loops that do no per-item
     * evaluation.
     */
    private FlexQuery stepExpression = null;

    StepNode(KitGenerator generator, ElementCollector stepSpec) {
        super(generator, stepSpec);
        this.stepSpec = stepSpec;
    }

    protected void initialize() throws GeneratorException {
        super.initialize();
        stopOnFirst = section.getUntilFirstOutput();
        if (StringUtils.isNotBlank(section.getStepExpr()))
            stepExpression = compileExpression(section.getStepExpr(), "at Step Expression");
        hasFormulas = true;
    }

    //---- DelimiterControl Iteration Caller ----

    private void evaluateStepExpression(GeneratorContextImpl context) throws GeneratorException {
        try {
            // The result is discarded. The loops check iter.breakRequested right after this, so
            // the expression can stop iteration before the current item is rendered.
            context.evaluateObject(stepExpression);
        } catch (FlexQueryException e) {
            throw new GeneratorException(e, section, "at Step Expression");
        }
    }

    private boolean iterateSteps(GeneratorContextImpl context, AbstractGOMIterator iter, LayoutBox renderer) throws GeneratorException {
        // Stops at the first item whose primary rule renders, and reports whether any did.
        boolean rendered = false;
        if (stepExpression != null) {
            while (iter.advance() != null) {
                evaluateStepExpression(context);
                if (iter.breakRequested)
                    break;
                rendered = renderer.tryLayoutItems(primaryRule);
                if (rendered)
                    break;
            }
        } else {
            while (iter.advance() != null) {
                rendered = renderer.tryLayoutItems(primaryRule);
                if (rendered)
                    break;
            }
        }
        // Rewinds the iterator and clears the break flag, so a later pass, as in resolveFlags,
        // starts again from the first item.
        iter.reset();
        return rendered;
    }

    //---- ElementEvaluator Operations ----

    public boolean evaluate(GeneratorContextImpl context, GOMElementImpl element) throws GeneratorException {
        // Whether enterNode pushed a scope; every return path below must close it.
        boolean pushed = context.enterNode(element);
        if (checkerExpr != null) {
            int res = getCheckerValue(context);
            // A non-zero checker result decides without iterating: positive means true, negative
            // means false. Zero falls through to rendering.
            if (res != 0) {
                if (pushed)
                    context.endScope();
                return res > 0;
            }
        }

        boolean rendered = false;

        // create renderer
        LayoutBox current = context.currentFrame;
        LayoutBox renderer = current;
        int kind = getElementType();
        // Either branch opens exactly one scope, closed after finishIteration below. Only the
        // first branch replaces the current frame.
        if (kind != renderer.getKind() && renderer.accepts(kind)) {
            renderer = createElementFor(context, renderer);
            context.beginScope();
            context.setFrame(renderer);
        } else {
            context.beginScope();
        }
        AbstractGOMIterator iter = stepSpec.createLayout(context);
        context.setElementIterator(iter);
        if (initExpr != null)
            runInit(context);
        // Items are loaded only after the iterator is registered and init has run, and iteration
        // starts before the first item.
        iter.setItems(stepSpec.createStyle(context));

        // try extended rules
        if (useExtendedRules) {
            // The extended rules are tried before any stepping. If either renders, the item loop
            // is skipped entirely.
            rendered = renderer.tryLayoutItems(secondaryRule) ||
                renderer.tryLayoutItems(tertiaryRule);
        }

        // try stepping using iterator
        if (!rendered) {
            rendered = iterateSteps(context, iter, renderer);
        }

        // Only a frame created here is reset; the outer frame is left as it is.
        if (renderer != current) {
            renderer.reset();
        }
        iter.finishIteration();
        context.endScope();

        // try fallback rule
        if (!rendered) {
            // The fallback runs on the outer frame after the element's scope is closed.
            rendered = current.tryLayoutItems(fallbackRule);
        }

        if (finishExpr != null)
            runFinish(context);

        if (pushed)
            context.endScope();

        return rendered;
    }

    public boolean evaluateRepeat(GeneratorContextImpl context, GOMElementImpl element, boolean tryFirst) throws GeneratorException {
        if (hasNodes())
            tryFirst = true;

        boolean pushed = context.enterNode(element);

        boolean rendered = false;

        // create renderer
        LayoutBox current = context.currentFrame;
        LayoutBox renderer = current;
        int kind = getElementType();
        if (kind != renderer.getKind() && renderer.accepts(kind)) {
            renderer = createElementFor(context, renderer);
            context.beginScope();
            context.setFrame(renderer);
            renderer.beforeChildren();
        } else {
            context.beginScope();
        }
        AbstractGOMIterator iter = stepSpec.createLayout(context);
        context.setElementIterator(iter);
        if (initExpr != null)
            runInit(context);
        iter.setItems(stepSpec.createStyle(context));
        // Bit 0 of ruleMask is the primary rule. Any other bit, or tryFirst, forces trying. For
        // example, mask 1 with tryFirst false gives false, while mask 5 gives 5 & ~1 = 4, which is
        // true.
        boolean tryAll = tryFirst || (ruleMask & ~1) != 0;

        // iterate and try primary rule
        if (stepExpression != null) {
            // With bit 0 set, every item is laid out, and tryFirst and tryAll drop after the first
            // success. Without it, only a trial in mode 0 runs until the first success.
            if ((ruleMask & 1) != 0) {
                while (iter.advance() != null) {
                    evaluateStepExpression(context);
                    if (iter.breakRequested)
                        break;
                    if (renderer.layoutItems(primaryRule, tryAll)) {
                        rendered = true;
                        tryFirst = false;
                        tryAll = false;
                        if (stopOnFirst)
                            break;
                    }
                }
            } else {
                context.mode = 0;
                while (iter.advance() != null) {
                    evaluateStepExpression(context);
                    if (iter.breakRequested)
                        break;
                    if (renderer.tryLayoutItems(primaryRule)) {
                        rendered = true;
                        tryFirst = false;
                        break;
                    }
                }
                context.mode = 1;
            }
        } else {
            if ((ruleMask & 1) != 0) {
                while (iter.advance() != null) {
                    if (renderer.layoutItems(primaryRule, tryAll)) {
                        rendered = true;
                        tryFirst = false;
                        tryAll = false;
                        if (stopOnFirst)
                            break;
                    }
                }
            } else {
                context.mode = 0;
                while (iter.advance() != null) {
                    if (renderer.tryLayoutItems(primaryRule)) {
                        rendered = true;
                        tryFirst = false;
                        break;
                    }
                }
                context.mode = 1;
            }
        }
        iter.reset();
        // Progress advances by the full item count, whether or not the loop stopped early.
        context.getGlobals().advanceProgress(iter.getNumItems());

        // apply/try intermediate rule
        if ((ruleMask & 2) != 0) {
            // The unbraced inner if belongs to this condition. The secondary rule is laid out only
            // when something already rendered or extended rules are on.
            if (rendered || useExtendedRules)
            if (renderer.layoutItems(secondaryRule, tryFirst)) {
                rendered = true;
                tryFirst = false;
            }
        } else if (tryFirst && secondaryRule != null && useExtendedRules) {
            context.mode = 0;
            if (renderer.tryLayoutItems(secondaryRule)) {
                rendered = true;
                tryFirst = false;
            }
            context.mode = 1;
        }

        // apply/try last rule
        if ((ruleMask & 4) != 0) {
            if (rendered || useExtendedRules)
                if (renderer.layoutItems(tertiaryRule, tryFirst)) {
                    rendered = true;
                    tryFirst = false;
                }
        } else if (tryFirst && tertiaryRule != null && useExtendedRules) {
            context.mode = 0;
            if (renderer.tryLayoutItems(tertiaryRule)) {
                rendered = true;
                tryFirst = false;
            }
            context.mode = 1;
        }

        // finalize renderer and pop scope
        if (renderer != current) {
            // Flushing a nested frame can itself produce output, which counts as rendered.
            if (renderer.flush(tryFirst)) {
                rendered = true;
                tryFirst = false;
            }
            renderer.reset();
        }
        iter.finishIteration();
        context.endScope();

        // apply fallback
        if (!rendered && fallbackRule != null) {
            // Bit 3 lays the fallback out. Otherwise it is only tried, and only while tryFirst
            // still holds.
            if ((ruleMask & 8) != 0) {
                rendered = current.layoutItems(fallbackRule, tryFirst);
            } else if (tryFirst) {
                context.mode = 0;
                rendered = current.tryLayoutItems(fallbackRule);
                context.mode = 1;
            }
        }
        if (rendered && hasNodes())
            fillMissingKeys(context, false);

        if (finishExpr != null)
            runFinish(context);

        if (pushed)
            context.endScope();

        return rendered;
    }

    public int resolveFlags(GeneratorContextImpl context) throws GeneratorException {
        // Bits returned by applyItems are ORed together; zero means nothing was applied.
        int flags = 0;

        LayoutBox current = context.currentFrame;
        LayoutBox renderer = current;
        int kind = getElementType();
        if (kind != renderer.getKind() && renderer.accepts(kind)) {
            renderer = createElementFor(context, renderer);
            context.beginScope();
            context.setFrame(renderer);
            renderer.beforeChildren();
        } else {
            context.beginScope();
        }
        AbstractGOMIterator iter = stepSpec.createLayout(context);
        context.setElementIterator(iter);
        if (initExpr != null)
            runInit(context);
        iter.setItems(stepSpec.createStyle(context));

        // apply/try intermediate rule
        if (secondaryRule != null) {
            if (useExtendedRules) {
                flags |= renderer.applyItems(secondaryRule);
            } else {
                context.mode = 0;
                // Without extended rules, a trial pass in mode 0 decides whether the secondary
                // rule applies. Mode becomes 2 either way, and the pass's reset lets the primary
                // loop start from the first item.
                if (iterateSteps(context, iter, renderer)) {
                    context.mode = 2;
                    flags |= renderer.applyItems(secondaryRule);
                } else {
                    context.mode = 2;
                }
            }
        }

        // iterate and apply primary rule
        int avail = iter.getNumItems();
        GenerationState globals = context.getGlobals();
        if (stepExpression != null) {
            int rendered;
            while (iter.advance() != null) {
                evaluateStepExpression(context);
                if (iter.breakRequested)
                    break;
                rendered = renderer.applyItems(primaryRule);
                flags |= rendered;
                globals.advanceProgress(1);
                avail--;
                if (stopOnFirst && rendered != 0)
                    break;
            }
        } else {
            while (iter.advance() != null) {
                int rendered = renderer.applyItems(primaryRule);
                flags |= rendered;
                globals.advanceProgress(1);
                avail--;
                if (stopOnFirst && rendered != 0)
                    break;
            }
        }
        if (avail > 0) {
            // account for the items that were not processed
            globals.advanceProgress(avail);
        }
        iter.reset();

        // apply last rule
        if (tertiaryRule != null && (flags != 0 || useExtendedRules)) {
            flags |= renderer.applyItems(tertiaryRule);
        }

        // finalize renderer and pop scope
        if (renderer != current) {
            renderer.finish();
            renderer.reset();
        }
        iter.finishIteration();
        context.endScope();

        // apply fallback
        if (flags == 0)
            flags |= current.applyItems(fallbackRule);

        if (finishExpr != null)
            runFinish(context);

        return flags;
    }

}
