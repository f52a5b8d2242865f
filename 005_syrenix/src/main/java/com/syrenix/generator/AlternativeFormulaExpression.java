/*
 * A formula expression that falls back to an alternative FlexQuery text when its bound condition
 * yields nothing. evaluate, evaluateAndApply and render each consult the condition first and only
 * then the alternative formula, which counts as content when it yields a non-empty string. init
 * must run before them, since it binds the condition and compiles the query.
 */
package com.syrenix.generator;

import com.syrenix.render.Target;
import com.syrenix.render.QueryContext;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AltFormulaElement;

final class AlternativeFormulaExpression extends FormulaExpression {
    /**
     * Location text attached to compile and evaluation errors of the alternative formula.
     */
    private static final String ALTERNATIVE_LABEL = "at Alternative Formula Expression";
    private Bindable condition;
    private FlexQuery query;

    AlternativeFormulaExpression(final GeneratorScope generatorScope, final AltFormulaElement altFormulaElement, final Bindable condition) {
        super(generatorScope, altFormulaElement);
        this.condition = condition;
    }

    @Override
    protected void init() throws GeneratorException {
        super.init();
        // Binds the condition to this expression; a condition that reports ready enables this
        // expression.
        this.condition.bind(this);
        if (this.condition.isReady()) {
            this.enabled = true;
        }
        this.query = this.compileQuery(((AltFormulaElement)this.templateElement).getAltFormula(), "at Alternative Formula Expression");
    }

    private String resolveText(final QueryContext htmlOutput) throws GeneratorException {
        try {
            // Evaluates the compiled alternative query as text; query failures surface as a
            // GeneratorException tagged with this element and the label.
            return htmlOutput.evaluateText(this.query);
        }
        catch (FlexQueryException ex) {
            throw GeneratorErrors.wrap(ex, this.templateElement, "at Alternative Formula Expression");
        }
    }

    @Override
    public boolean evaluate(final QueryContext htmlOutput, final ElementNode element) throws GeneratorException {
        boolean result;
        // enterElement may push a scope for element; both branches run the same checks, and only
        // this one must exit that scope, also on an early precheck return.
        if (htmlOutput.enterElement(element)) {
            if (this.precheck != null) {
                final int check;
                // A nonzero precheck result decides alone, positive meaning true and negative
                // false; neither the condition nor the alternative formula is consulted.
                if ((check = super.checkPrecondition(htmlOutput)) != 0) {
                    htmlOutput.exitScope();
                    return check > 0;
                }
            }
            result = this.condition.test(htmlOutput);
            if (!result) {
                result = (this.resolveText(htmlOutput).length() > 0);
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
            result = this.condition.test(htmlOutput);
            if (!result) {
                result = (this.resolveText(htmlOutput).length() > 0);
            }
        }
        return result;
    }

    @Override
    public boolean evaluateAndApply(final QueryContext htmlOutput, final ElementNode element, boolean force) throws GeneratorException {
        // Tracked expressions always apply with force, so the fallback text is tried as well.
        if (this.isTracked()) {
            force = true;
        }
        boolean applied;
        if (htmlOutput.enterElement(element)) {
            applied = this.condition.apply(htmlOutput, force);
            // The alternative text counts only under force: when the condition does not apply and
            // force is false, the result is false without evaluating the query.
            if (!applied && force) {
                applied = (this.resolveText(htmlOutput).length() > 0);
            }
            if (applied && this.isTracked()) {
                this.track(htmlOutput, false);
            }
            htmlOutput.exitScope();
        }
        else {
            applied = this.condition.apply(htmlOutput, force);
            if (!applied && force) {
                applied = (this.resolveText(htmlOutput).length() > 0);
            }
            if (applied && this.isTracked()) {
                this.track(htmlOutput, false);
            }
        }
        return applied;
    }

    @Override
    public int render(final QueryContext htmlOutput) throws GeneratorException {
        // With links enabled on the current generator and resolved targets, the output is wrapped
        // in links opened before and closed after, and the generator's link flags are OR-ed into
        // the result.
        if (this.links != null && htmlOutput.current.linksEnabled) {
            final Target[] areas;
            if ((areas = this.resolveLinks(htmlOutput)) != null) {
                final AbstractElementGenerator baseTextElement;
                final int flags = (baseTextElement = (AbstractElementGenerator)htmlOutput.current).getLinkFlags();
                baseTextElement.openLinks(areas, false);
                final int emitted = this.condition.emit(htmlOutput);
                baseTextElement.setElement(this.templateElement);
                int result;
                // The alternative text is appended only when the condition emitted nothing.
                if (emitted == 0) {
                    result = (flags | baseTextElement.appendText(this.resolveText(htmlOutput)));
                }
                else {
                    result = (flags | emitted);
                }
                baseTextElement.closeLinks(areas);
                return result;
            }
        }
        final int emitted;
        int result;
        if ((emitted = this.condition.emit(htmlOutput)) == 0) {
            final String resolveText;
            if ((resolveText = this.resolveText(htmlOutput)).length() > 0) {
                // Plain text output prints the string and reports 1; otherwise the current node's
                // type decides how to append it.
                if (htmlOutput.isPlainText()) {
                    htmlOutput.print(resolveText);
                    result = 1;
                }
                else {
                    final LayoutNode current;
                    switch ((current = htmlOutput.current).getType()) {
                        // Type 2: the evaluator opens a block and a pooled text generator appends
                        // the text inside it.
                        case 2: {
                            final AbstractEvaluator abstractEvaluator;
                            (abstractEvaluator = (AbstractEvaluator)current).beginBlock();
                            final AbstractElementGenerator textElement = htmlOutput.acquireGenerator(abstractEvaluator);
                            textElement.setElement(this.templateElement);
                            textElement.startRendering();
                            result = textElement.appendText(resolveText);
                            textElement.finish();
                            textElement.reset();
                            abstractEvaluator.endBlock();
                            break;
                        }
                        // Type 8: the current node is itself a text generator, and the tracker's
                        // listener is notified only if something was appended while tracking is
                        // on.
                        case 8: {
                            final AbstractElementGenerator textElement;
                            (textElement = (AbstractElementGenerator)current).setElement(this.templateElement);
                            if ((result = textElement.appendText(resolveText)) != 0) {
                                final OutputTracker tracker;
                                if ((tracker = this.scope.tracker).tracking) {
                                    tracker.listener.notifyOutput();
                                }
                                break;
                            }
                            break;
                        }
                        // Other node types take no text and report 0.
                        default: {
                            result = 0;
                            break;
                        }
                    }
                }
            }
            else {
                result = 0;
            }
        }
        else {
            result = emitted;
        }
        return result;
    }
}
