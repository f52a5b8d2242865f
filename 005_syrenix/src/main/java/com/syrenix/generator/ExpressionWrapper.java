/*
 * Adapts a ConditionNode to the BaseEvaluator protocol, running the wrapper's precheck, before and
 * after actions around the condition's test, apply and emit. The current layout node may be of
 * another type but accept this evaluator's context type. Then each method creates a context of
 * that type, makes it current in a new scope and resets it afterwards. Otherwise the condition
 * runs directly against the current node.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.LayoutNode;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

final class ExpressionWrapper extends BaseEvaluator {
    private ConditionNode inner;

    ExpressionWrapper(final GeneratorScope generatorScope, final ConditionNode inner) {
        super(generatorScope, (Section)inner);
        this.inner = inner;
    }

    @Override
    public boolean evaluate(final QueryContext htmlOutput, final ElementNode element) throws GeneratorException {
        final LayoutNode current = htmlOutput.current;
        final int contextType = this.getContextType();
        boolean result;
        // In every branch a nonzero precheck decides early, positive meaning true, and each branch
        // undoes exactly the scope and context it opened before returning.
        if (contextType != current.getType() && current.accepts(contextType)) {
            final LayoutNode context = this.createContext(htmlOutput, current);
            htmlOutput.enterScope();
            htmlOutput.setCurrentNode(context);
            // In the context branch the element is bound into the new scope rather than entered
            // separately.
            htmlOutput.bindElement(element, true);
            if (this.precheck != null) {
                final int check;
                if ((check = super.checkPrecondition(htmlOutput)) != 0) {
                    htmlOutput.exitScope();
                    context.reset();
                    return check > 0;
                }
            }
            if (this.beforeAction != null) {
                super.runBefore(htmlOutput);
            }
            result = this.inner.test(htmlOutput);
            if (this.afterAction != null) {
                super.runAfter(htmlOutput);
            }
            htmlOutput.exitScope();
            context.reset();
        }
        else if (htmlOutput.enterElement(element)) {
            if (this.precheck != null) {
                final int check;
                if ((check = super.checkPrecondition(htmlOutput)) != 0) {
                    htmlOutput.exitScope();
                    return check > 0;
                }
            }
            if (this.beforeAction != null) {
                super.runBefore(htmlOutput);
            }
            result = this.inner.test(htmlOutput);
            if (this.afterAction != null) {
                super.runAfter(htmlOutput);
            }
            htmlOutput.exitScope();
        }
        else {
            if (this.precheck != null) {
                final int check;
                if ((check = super.checkPrecondition(htmlOutput)) != 0) {
                    return check > 0;
                }
            }
            if (this.beforeAction != null) {
                super.runBefore(htmlOutput);
            }
            result = this.inner.test(htmlOutput);
            if (this.afterAction != null) {
                super.runAfter(htmlOutput);
            }
        }
        return result;
    }

    @Override
    public boolean evaluateAndApply(final QueryContext htmlOutput, final ElementNode element, boolean force) throws GeneratorException {
        if (this.isTracked()) {
            force = true;
        }
        boolean applied = false;
        // Unlike evaluate, the element scope is entered once up front and the before action runs
        // before the context check; both are undone at the end.
        final boolean entered = htmlOutput.enterElement(element);
        if (this.beforeAction != null) {
            super.runBefore(htmlOutput);
        }
        final LayoutNode current = htmlOutput.current;
        final int contextType = this.getContextType();
        if (contextType != current.getType() && current.accepts(contextType)) {
            final LayoutNode context = this.createContext(htmlOutput, current);
            htmlOutput.enterScope();
            htmlOutput.setCurrentNode(context);
            context.startEvaluation();
            if (this.inner.apply(htmlOutput, force)) {
                // Once the condition has applied, force is turned off so the context's
                // flushPending is not forced too; either step applying counts as applied.
                applied = true;
                force = false;
            }
            if (context.flushPending(force)) {
                applied = true;
            }
            htmlOutput.exitScope();
            context.reset();
        }
        else {
            applied = this.inner.apply(htmlOutput, force);
        }
        if (applied && this.isTracked()) {
            this.track(htmlOutput, false);
        }
        if (this.afterAction != null) {
            super.runAfter(htmlOutput);
        }
        if (entered) {
            htmlOutput.exitScope();
        }
        return applied;
    }

    @Override
    public int render(final QueryContext htmlOutput) throws GeneratorException {
        // Rendering enters no element scope; it only wraps emit in a context when needed, between
        // the before and after actions.
        if (this.beforeAction != null) {
            super.runBefore(htmlOutput);
        }
        final LayoutNode current = htmlOutput.current;
        final int contextType = this.getContextType();
        int result;
        if (contextType != current.getType() && current.accepts(contextType)) {
            final LayoutNode context = this.createContext(htmlOutput, current);
            htmlOutput.enterScope();
            htmlOutput.setCurrentNode(context);
            context.startRendering();
            result = this.inner.emit(htmlOutput);
            context.finish();
            htmlOutput.exitScope();
            context.reset();
        }
        else {
            result = this.inner.emit(htmlOutput);
        }
        if (this.afterAction != null) {
            super.runAfter(htmlOutput);
        }
        return result;
    }
}
