/*
 * Layout rule for a repeating section with body, header, footer and else groups, read through
 * getBody, peekHeader, peekFooter and peekElse. prepare must run before matching: it compiles an
 * enabling condition for each optional group that exists and is not flagged isVisible, and records
 * in presenceMask which groups have else branches. Both matches methods and computeValue run the
 * init query first. They open a nested layout in a new scope when this node's order kind differs
 * from the current layout's type and that layout accepts it. They work through the header, body
 * and footer there, close that layout, and fall back to the else group in the outer layout if
 * nothing matched.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.SectionType;
import com.syrenix.element.DocTemplate;
import com.syrenix.element.Group;
import com.syrenix.element.RepeatSection;

class QueryGuardedNode extends OutputNotifyNode {
    protected Group primaryArg;
    protected Group firstArg;
    protected Group thirdArg;
    protected Group secondArg;
    private FlexQuery firstQuery = null;
    private FlexQuery secondQuery = null;
    private FlexQuery thirdQuery = null;
    /**
     * When false, headers and footers are skipped or tried only after the body has matched or
     * yielded flags.
     */
    protected boolean chained;
    // bits: 1 = body, 2 = header, 4 = footer, 8 = else
    protected int presenceMask = 0;
    protected RepeatSection section;

    QueryGuardedNode(AbstractGenerator owner, RepeatSection node) {
        super(owner, node);
        section = node;
    }

    protected void prepare() throws GeneratorException {
        super.prepare();
        DocTemplate t = context.template;
        primaryArg = section.getBody();
        firstArg = section.peekHeader();
        secondArg = section.peekFooter();
        thirdArg = section.peekElse();
        chained = section.isAlwaysProcHdrFtr();
        presenceMask = 0;
        // Bit 1 for the body needs no enabling condition of its own; conditional becomes true as
        // soon as any group has an else branch.
        if (hasElseBranch(primaryArg)) {
            presenceMask |= 0x01;
        }
        if ((firstArg != null) && !firstArg.isVisible()) {
            firstQuery = t.evaluateEnablingCondition((SectionType) firstArg);
            if (hasElseBranch(firstArg)) {
                presenceMask |= 0x02;
            }
        }
        if ((secondArg != null) && !secondArg.isVisible()) {
            secondQuery = t.evaluateEnablingCondition((SectionType) secondArg);
            if (hasElseBranch(secondArg)) {
                presenceMask |= 0x04;
            }
        }
        if ((thirdArg != null) && !thirdArg.isVisible()) {
            thirdQuery = t.evaluateEnablingCondition((SectionType) thirdArg);
            if (hasElseBranch(thirdArg)) {
                presenceMask |= 0x08;
            }
        }
        if (presenceMask != 0) {
            conditional = true;
        }
    }

    /**
     * A group matches when it exists, is not flagged isVisible, and either has no enabling
     * condition or that condition holds in the layout's frame.
     */
    final boolean matchesFirst(LayoutNode layout) throws GeneratorException {
        return (firstArg != null)
                && !firstArg.isVisible()
                && ((firstQuery == null) || layout.frame.matches(firstQuery, firstArg));
    }

    final boolean matchesSecond(LayoutNode layout) throws GeneratorException {
        return (secondArg != null)
                && !secondArg.isVisible()
                && ((secondQuery == null) || layout.frame.matches(secondQuery, secondArg));
    }

    final boolean matchesThird(LayoutNode layout) throws GeneratorException {
        return (thirdArg != null)
                && !thirdArg.isVisible()
                && ((thirdQuery == null) || layout.frame.matches(thirdQuery, thirdArg));
    }

    @Override
    public boolean matches(QueryContext qs, ElementNode element) throws GeneratorException {
        // A scope opened by switchElement is closed on every return path. This includes the early
        // output-index exit, where a positive index means a match and a negative one means no
        // match.
        boolean pushed = qs.switchElement(element);
        if (outputCheckerQuery != null) {
            int ouput = evaluateOutputIndex(qs);
            if (ouput != 0) {
                if (pushed) {
                    qs.endScope();
                }
                return (ouput > 0);
            }
        }
        boolean success = false;
        if (initQuery != null) {
            runInit(qs);
        }
        LayoutNode context = qs.layoutNode;
        LayoutNode layout = context;
        int type = getOrderKind();
        // For example, kind 4 under an ExpressionAction (type 2) gets a nested layout, while kind
        // 2 or kind 7 does not.
        if ((type != layout.getType()) && layout.accepts(type)) {
            layout = createNode(qs, layout);
            qs.beginScopeWithState();
            // new scope
            qs.setLayoutNode(layout);
        }
        // With chained set, the header is tried first and the footer only if the header failed;
        // the body is processed only when neither succeeded.
        if (chained) {
            success = (matchesFirst(layout) && layout.processElements(firstArg)) || (matchesSecond(layout) && layout.processElements(secondArg));
        }
        if (!success) {
            success = layout.processElements(primaryArg);
        }
        if (layout != context) {
            layout.reset();
            // restore
            qs.endScope();
        }
        if (!success) {
            // The else group is checked against the outer context, after any nested layout has
            // been reset.
            if (matchesThird(context)) {
                success = context.processElements(thirdArg);
            }
        }
        if (finishQuery != null) {
            runFinish(qs);
        }
        if (pushed) {
            qs.endScope();
        }
        return success;
    }

    @Override
    public boolean matches(QueryContext qs, ElementNode element, boolean alt) throws GeneratorException {
        // Filters force alternate evaluation, and they are applied only when the node succeeds.
        if (hasFilters()) {
            alt = true;
        }
        boolean success = false;
        boolean pushed = qs.switchElement(element);
        if (initQuery != null) {
            runInit(qs);
        }
        LayoutNode context = qs.layoutNode;
        LayoutNode layout = context;
        int type = getOrderKind();
        if (type != layout.getType()) {
            if (layout.accepts(type)) {
                layout = createNode(qs, layout);
                qs.beginScopeWithState();// new scope
                qs.setLayoutNode(layout);
                layout.beginPass();
            }
        }
        // Body evaluation is alternate whenever alt is set or the header, footer or else group has
        // an else branch. For example, presenceMask 0x04 with alt false gives bodyAlt true, since
        // 0x04 & ~0x01 is 4. A body without its own else branch is then matched directly in mode
        // 0; with bodyAlt false it is not evaluated at all.
        boolean bodyAlt = alt || ((presenceMask & ~0x01) != 0);
        if ((presenceMask & 0x01) != 0) {
            if (layout.processElementsAlternate(primaryArg, bodyAlt)) {
                success = true;
                alt = false;
            }
        } else if (bodyAlt) {
            qs.mode = 0;// direct match of required elements
            if (layout.processElements(primaryArg)) {
                success = true;
                alt = false;
            }
            qs.mode = 1;
        }
        // A header with an else branch is tried after a body success or when chained; one without
        // is matched directly in mode 0, and only while alt is set and chained is true. The footer
        // follows the same rule.
        if ((presenceMask & 0x02) != 0) {
            if ((success || chained) && matchesFirst(layout) && layout.processElementsAlternate(firstArg, alt)) {
                success = true;
                alt = false;
            }
        } else if (alt && (firstArg != null) && chained) {
            qs.mode = 0;
            if (matchesFirst(layout) && layout.processElements(firstArg)) {
                success = true;
                alt = false;
            }
            qs.mode = 1;
        }
        if ((presenceMask & 0x04) != 0) {
            if ((success || chained) && matchesSecond(layout) && layout.processElementsAlternate(secondArg, alt)) {
                success = true;
                alt = false;
            }
        } else if (alt && (secondArg != null) && chained) {
            qs.mode = 0;
            if (matchesSecond(layout) && layout.processElements(secondArg)) {
                success = true;
                alt = false;
            }
            qs.mode = 1;
        }
        if (layout != context) {
            // Pending output in the nested layout can still count as a match before the layout is
            // reset.
            if (layout.flushPending(alt)) {
                success = true;
                alt = false;
            }
            layout.reset();
            // restore
            qs.endScope();
        }
        // The else group is tried only when nothing matched. It is evaluated alternately if it has
        // its own else branch; otherwise it is matched directly in mode 0, and only while alt is
        // set.
        if (!success && (thirdArg != null)) {
            if ((presenceMask & 0x08) != 0) {
                success = matchesThird(context) && context.processElementsAlternate(thirdArg, alt);
            } else {
                if (alt) {
                    qs.mode = 0;
                    success = matchesThird(context) && context.processElements(thirdArg);
                    qs.mode = 1;
                }
            }
        }
        if (success && hasFilters()) {
            applyFilters(qs, false);
        }
        if (finishQuery != null) {
            runFinish(qs);
        }
        if (pushed) {
            qs.endScope();
        }
        return success;
    }

    /**
     * Returns the OR of the flags collected from the groups; 0 means nothing was produced. The
     * header comes first: directly when chained, otherwise only if a mode-0 probe shows the body
     * would match, after which mode is set to 2. Body flags are always collected. Footer flags are
     * collected once something was produced or chained is set, and else flags only when the total
     * is still 0.
     */
    public int computeValue(QueryContext qs) throws GeneratorException {
        int result = 0;
        if (initQuery != null) {
            runInit(qs);
        }
        LayoutNode context = qs.layoutNode;
        LayoutNode layout = context;
        int type = getOrderKind();
        if ((type != layout.getType()) && layout.accepts(type)) {
            layout = createNode(qs, layout);
            qs.beginScopeWithState();
            // new scope
            qs.setLayoutNode(layout);
            layout.onEnd();
        }
        if (matchesFirst(layout)) {
            if (chained) {
                result |= layout.collectFlags(firstArg);
            } else {
                qs.mode = 0;
                if (layout.processElements(primaryArg)) {
                    qs.mode = 2;
                    result |= layout.collectFlags(firstArg);
                } else {
                    qs.mode = 2;
                }
            }
        }
        result |= layout.collectFlags(primaryArg);
        if ((result != 0) || chained) {
            if (matchesSecond(layout)) {
                result |= layout.collectFlags(secondArg);
            }
        }
        if (layout != context) {
            // finish runs only on a nested layout this method created, before that layout is reset
            // and its scope closed.
            layout.finish();
            layout.reset();
            // restore
            qs.endScope();
        }
        if ((result == 0) && matchesThird(context)) {
            result |= context.collectFlags(thirdArg);
        }
        if (finishQuery != null) {
            runFinish(qs);
        }
        return result;
    }
}
