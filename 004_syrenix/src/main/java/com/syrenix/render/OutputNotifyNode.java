/*
 * Element node that wraps the rendering of its children with output-target and layout bookkeeping,
 * and can evaluate an on-output expression compiled in prepare(). evaluateWith first adjusts an
 * ExpressionAction layout (extra width, a group or a size). It then opens or finishes output on
 * the target as element properties request, and either applies an element-generator rule or
 * renders the children through the base class. A non-zero result keeps the changes and adds
 * trailing width; a zero result undoes the layout changes and restores the original base width.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ElementType;

abstract class OutputNotifyNode extends ElementQueryBase {
    private static final String notificationContext = "at Output Notification Expression";

    int mode = 0;
    int level;
    FlexQuery query = null;

    OutputNotifyNode(AbstractGenerator g, com.syrenix.element.BaseControl el) {
        super(g, el);
    }

    protected void prepare() throws GeneratorException {
        super.prepare();
        com.syrenix.element.BaseControl el = (com.syrenix.element.BaseControl) element;
        level = el.getBreakLevel();
        String str = el.getOnOutputExpr();
        if (str.length() > 0) {
            // The query is compiled only for a non-empty expression; otherwise it stays null.
            query = compileQuery(str, notificationContext);
        }
    }

    /**
     * Wraps expression failures in a GeneratorException that carries the element and the
     * notification label.
     */
    final void notifyOutput(QueryContext qc) throws GeneratorException {
        try {
            qc.evaluate(query);
        }
        catch (FlexQueryException ex) {
            throw new GeneratorException(ex, element, notificationContext);
        }
    }

    protected int evaluateWith(QueryContext qc, ElementNode context)
            throws GeneratorException {
        final LayoutNode lm = qc.layoutNode;
        // A finished layout skips all of the bookkeeping below.
        if (lm.finished) {
            return super.evaluateWith(qc, context);
        }

        int ret = 0;
        final ElementImageGenerator ig = qc.getOutputTarget();
        final com.syrenix.element.ValueResolver props = element.getAttributes();
        float origWidth = 0.0F, prev = 0.0F, curr = 0.0F, x = 0.0F, y = 0.0F;
        ExpressionAction ea = null;
        boolean haveBBox = false;
        if (lm instanceof ExpressionAction) {
            // When the row count is LIST_ITEMS or LIST_ITEM, ea stays null, so neither the layout
            // adjustments nor the rule branch apply.
            switch (element.getRowCount()) {
            case ElementType.LIST_ITEMS:
            case ElementType.LIST_ITEM:
                break;
            default: {
                ea = (ExpressionAction) lm;
                origWidth = ea.getBaseWidth();
                //see if there is any linewidth allowance to be created before
                prev = props.getFloatAt(235929601);
                curr = props.getFloatAt(235929602);
                // Width before the element is added up front; width after it (curr) is added only
                // once a non-zero result is known.
                if (prev > 0.0F) {
                    ea.addWidth(prev);
                }
                haveBBox = props.getBooleanAt(236978179);
                // A bounding-box group and an explicit size are exclusive, and the same choice is
                // undone after rendering; for example x 3 and y 0 set size (3, 0) and later (-3,
                // 0).
                if (haveBBox) {
                    ea.startGroup();
                }
                else {
                    x = props.getFloatAt(236978177);
                    y = props.getFloatAt(236978178);
                    if (x > 0.0F || y > 0.0F) {
                        ea.setSize(x, y);
                    }
                }
            }
            }
        }

        // Records whether the target was already skipped, so the zero-result branch closes it only
        // when skipping began during this call.
        final boolean oldConditions = ig.isSkipped();

        if (props.getBooleanAt(238026755)) {
            ig.onFinish();
        }

        final boolean newCtrl = props.getBooleanAt(238026753);
        final boolean newCond = props.getBooleanAt(238026754);
        if (newCtrl) {
            ig.onBegin();
        }

        // mode is 0 while applyRule runs and 2 afterwards, whatever it returns. reset()
        // runs in both cases. A refusal leaves ret at 0.
        if (ea != null && getOrderKind() == 3) {
            AbstractElementGenerator ag = qc.newElementGenerator(ea);
            qc.mode = 0;
            if (ag.applyRule(this, context)) {
                qc.mode = 2;
                ea.setSource(element);
                ea.startItem();
                ag.onEnd();
                ret = ag.applyRuleResult(this, context);
                ag.finish();
                ea.endItem();
            }
            else {
                qc.mode = 2;
            }
            ag.reset();
        }
        else {
            //render the children normally
            ret = super.evaluateWith(qc, context);
        }
        if (ret != 0) {
            if (newCtrl) {
                ig.onEnd();
                if (!ig.isEnabled()) {
                    ig.onFlagChanged(newCond);
                }
            }
            else if (newCond) {
                ig.onFlagChanged(true);
            }
            if (ea != null) {
                if (haveBBox) {
                    ea.endGroup();
                }
                else if (x > 0.0F || y > 0.0F) {
                    ea.setSize(-x, -y);
                }
            }
            if (props.getBooleanAt(238026756)) {
                ig.onFinish();
            }
            if (ea != null && curr > 0.0F) {
                //allow extra linewidth after processing this
                ea.addWidth(curr);
            }
        }
        else {
            if (ea != null) {
                // Discards any width added above by restoring the value saved before the
                // adjustments.
                ea.setBaseWidth(origWidth);
                if (haveBBox) {
                    ea.endGroup();
                }
                else if (x > 0.0F || y > 0.0F) {
                    ea.setSize(-x, -y);
                }
            }
            if (newCtrl) {
                ig.onEnd();
            }
            if (ig.isSkipped() && !oldConditions) {
                ig.onClose();
            }
        }
        return ret;
    }

}
