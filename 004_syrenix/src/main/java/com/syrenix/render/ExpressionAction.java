/*
 * Abstract layout node of type 2 that decides whether a list of template blocks would produce
 * output, and renders that list. The blocks are vertical spacers, horizontal rules and control
 * groups, and a block counts only when its section check against the frame returns an element.
 * processBlock, emitList and evaluateList only test for output. collectItemFlags renders through
 * the abstract item, group, content and image hooks and ORs together the flags they return.
 * Control groups go to a fresh element generator from the frame, and each generator is reset after
 * use; evaluateList and collectItemFlags set frame.mode to 0 around matchItem probes, then to 1
 * and 2 respectively.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateComponent;
import com.syrenix.element.ElementType;
import com.syrenix.element.ImageElement;
import com.syrenix.ui.ObjectList;

public abstract class ExpressionAction extends LayoutNode {
    public ExpressionAction(BaseOutputFormat output) {
        super(output);
    }

    protected void reset() {
        docContext.pageStyles.push(this);
    }

    /**
     * Fixed layout type; QueryGuardedNode compares a section's order kind against this value and
     * opens a nested layout only when they differ and accepts agrees.
     */
    public final int getType() {
        return 2;
    }

    /**
     * Entity types 4, 5 and 6 may open a nested layout under this node; every other type,
     * including 2 itself, is refused.
     */
    final boolean accepts(int entType) {
        switch (entType) {
            case 4:
            case 5:
            case 6: {
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Order kinds 2 through 6 are accepted; 0, 1 and anything above 6 are not.
     */
    final boolean isAccepted(OutputNotifyNode node) {
        switch (node.getOrderKind()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Order kind 3 is matched by a throwaway element generator created for this layout, which is
     * reset once its answer is taken; every other kind uses the LayoutNode rule.
     */
    final boolean applyRule(OutputNotifyNode node, ElementNode q) throws GeneratorException {
        boolean done = false;
        if (node.getOrderKind() == 3) {
            AbstractElementGenerator layout = frame.newElementGenerator(this);
            done = layout.applyRule(node, q);
            layout.reset();
        } else {
            done = super.applyRule(node, q);
        }
        return done;

    }

    /**
     * Like applyRule, but for kind 3 the generator is always called with alt set to true. The
     * session's workDone value is saved first, so a failed match puts it back: 7 before, raised to
     * 9 by the failed attempt, ends as 7 again.
     */
    final boolean applyRuleFlag(OutputNotifyNode node, ElementNode q, boolean alt) throws GeneratorException {
        boolean done = false;
        if (node.getOrderKind() == 3) {
            AbstractElementGenerator layout = frame.newElementGenerator(this);
            GenerationSession result = frame.getSession();
            int flags = result.workDone;
            done = layout.applyRuleFlag(node, q, true);
            // discard unmatched output
            if (!done) {
                result.workDone = flags;
            }
            layout.reset();
        } else {
            done = super.applyRuleFlag(node, q, alt);
        }
        return done;
    }

    /**
     * Returns true at the first applicable element that would produce output: a spacer with scale
     * above 0, any horizontal rule, or a control group the element generator can match. Spacers
     * with scale 0 or less are skipped, and an empty list gives false.
     */
    final boolean processBlock(SectionContext ent) throws GeneratorException {
        Object[] elements = ent.getElements().getElements();
        int n = ent.getElementCount();
        ElementNode q;
        for (int i = 0; i < n; i++) {
            TemplateComponent block = (TemplateComponent) elements[i];
            // A null from checkElement means the block does not apply to the current frame;
            // otherwise the returned node q is what matchItem is run against.
            if ((q = ((Sectioned) block).getSection().checkElement(frame)) == null) {
                continue;
            }
            switch (block.getKind()) {
                case TemplateComponent.KIND_VERTICAL_SPACER: {
                    if (((ImageElement) block).getScale() > 0.0f) {
                        return true;
                    }
                    break;
                }
                case TemplateComponent.KIND_HORIZONTAL_RULE: {
                    return true;
                }
                case TemplateComponent.KIND_CONTROL_GROUP: {
                    // The generator is reset on both the match and the no-match path before the
                    // walk continues or returns.
                    AbstractElementGenerator layout = frame.newElementGenerator(this);
                    if (layout.matchItem((SectionElement) block, q)) {
                        layout.reset();
                        return true;
                    }
                    layout.reset();
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Same walk as processBlock, over a list of elements: true at the first element that passes
     * its section check and would produce output.
     */
    final boolean emitList(ObjectList list) throws GeneratorException {
        Object[] elements = list.getElements();
        int n = list.size();
        ElementNode q;
        for (int i = 0; i < n; i++) {
            TemplateComponent block = (TemplateComponent) elements[i];
            if ((q = ((Sectioned) block).getSection().checkElement(frame)) == null) {
                continue;
            }
            switch (block.getKind()) {
                case TemplateComponent.KIND_VERTICAL_SPACER: {
                    if (((ImageElement) block).getScale() > 0.0f) {
                        return true;
                    }
                    break;
                }
                case TemplateComponent.KIND_HORIZONTAL_RULE: {
                    return true;
                }
                case TemplateComponent.KIND_CONTROL_GROUP: {
                    AbstractElementGenerator layout = frame.newElementGenerator(this);
                    if (layout.matchItem((SectionElement) block, q)) {
                        layout.reset();
                        return true;
                    }
                    layout.reset();
                    break;
                }
            }
        }
        return false;
    }

    final boolean processBlockFlag(SectionContext ent, boolean alt) throws GeneratorException {
        return evaluateList(ent.getElements(), alt);
    }

    /**
     * Decides whether the list can produce output while honouring conditional control groups. The
     * first loop finds m, the index of the last conditional control group, or -1 when there is
     * none. The second loop evaluates elements 0..m. The third probes the remaining elements, but
     * only while alt is still true. For example, with five elements and the only conditional group
     * at index 2, m is 2 and the forward walk covers 0, 1 and 2, leaving i at 3; elements 3 and 4
     * are then probed.
     */
    final boolean evaluateList(ObjectList list, boolean alt) throws GeneratorException {
        Object[] elements = list.getElements();
        int max = list.size();
        // walk backwards to the last conditional choice
        int m = max;
        while (--m >= 0) {
            TemplateComponent blk = (TemplateComponent) elements[m];
            if ((blk.getKind() == TemplateComponent.KIND_CONTROL_GROUP) && ((Sectioned) blk).getSection().conditional) {
                break;
            }
        }
        // walk forward up to the last conditional choice
        boolean matched = false;
        int i = 0;
        // Once anything matches, alt is cleared. Later non-conditional groups are then skipped,
        // and later conditional groups receive alt = false in evalBranch.
        while (i <= m) {
            TemplateComponent section = (TemplateComponent) elements[i++];
            ElementQueryBase query = ((Sectioned) section).getSection();
            ElementNode q;
            if ((q = query.checkElement(frame)) != null) {
                switch (section.getKind()) {
                    case TemplateComponent.KIND_VERTICAL_SPACER: {
                        if (((ImageElement) section).getScale() > 0.0f) {
                            matched = true;
                            alt = false;
                        }
                        break;
                    }
                    case TemplateComponent.KIND_HORIZONTAL_RULE: {
                        matched = true;
                        alt = false;
                        break;
                    }
                    case TemplateComponent.KIND_CONTROL_GROUP: {
                        // Conditional groups are always evaluated through evalBranch with the
                        // current alt. Non-conditional groups are matched only while alt is set,
                        // with frame.mode at 0 during the probe and back at 1 afterwards.
                        if (query.conditional) {
                            AbstractElementGenerator renderer = frame.newElementGenerator(this);
                            if (renderer.evalBranch((SectionElement) section, q, alt)) {
                                matched = true;
                                alt = false;
                            }
                            renderer.reset();
                        } else {
                            if (alt) {
                                frame.mode = 0;
                                AbstractElementGenerator renderer = frame.newElementGenerator(this);
                                if (renderer.matchItem((SectionElement) section, q)) {
                                    matched = true;
                                    alt = false;
                                }
                                renderer.reset();
                                frame.mode = 1;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // alt can still be true here only if nothing matched in the forward walk. With no
        // conditional group m is -1 and i is 0, so every element is probed here. frame.mode
        // returns to 1 on each early return and after the loop.
        if (alt && (i < max)) {
            frame.mode = 0;
            // i<n here
            do {
                TemplateComponent section = (TemplateComponent) elements[i++];
                ElementNode q;
                if ((q = ((Sectioned) section).getSection().checkElement(frame)) == null) {
                    continue;
                }
                switch (section.getKind()) {
                    case TemplateComponent.KIND_VERTICAL_SPACER: {
                        if (((ImageElement) section).getScale() > 0.0f) {
                            frame.mode = 1;
                            return true;
                        }
                        break;
                    }
                    case TemplateComponent.KIND_HORIZONTAL_RULE: {
                        frame.mode = 1;
                        return true;
                    }
                    case TemplateComponent.KIND_CONTROL_GROUP: {
                        AbstractElementGenerator renderer = frame.newElementGenerator(this);
                        if (renderer.matchItem((SectionElement) section, q)) {
                            renderer.reset();
                            frame.mode = 1;
                            return true;
                        }
                        renderer.reset();
                        break;
                    }
                }
            } while (i < max);
            frame.mode = 1;
        }
        return matched;
    }

    final int processBlockResult(SectionContext ent) throws GeneratorException {
        return collectItemFlags(ent.getElements());
    }

    /**
     * Renders the applicable elements and returns the bitwise OR of the flags each produced; the
     * result is 0 when nothing was output or the list is empty. Spacers and rules are emitted
     * through this node's hooks, and control groups through an element generator.
     */
    final int collectItemFlags(ObjectList list) throws GeneratorException {
        int result = 0;
        Object[] elements = list.getElements();
        int max = list.size();
        ElementNode q;
        for (int i = 0; i < max; i++) {
            TemplateComponent block = (TemplateComponent) elements[i];
            if ((q = ((Sectioned) block).getSection().checkElement(frame)) == null) {
                continue;
            }
            switch (block.getKind()) {
                case TemplateComponent.KIND_VERTICAL_SPACER: {
                    float scale = ((ImageElement) block).getScale();
                    if (scale > 0f) {
                        // Spacers whose row count equals ElementType.PAR go through renderImage
                        // and contribute its flags. Other spacers are placed with layoutImage and
                        // always add flag 1.
                        if (block.getRowCount() == ElementType.PAR) {
                            result |= renderImage(scale);
                        } else {
                            layoutImage(scale, block.getBooleanAt(287309825));
                            result |= 1;
                        }
                    }
                    break;
                }
                case TemplateComponent.KIND_HORIZONTAL_RULE: {
                    // Each rule is rendered in its own frame scope with this node's source set to
                    // the block. When the boolean attribute is set, its content is wrapped in
                    // startGroup/endGroup.
                    frame.beginScopeWithState();
                    setSource(block);
                    if (getBooleanAt(253755395)) {
                        startGroup();
                        result |= renderContent();
                        endGroup();
                    } else {
                        result |= renderContent();
                    }
                    frame.endScope();
                    break;
                }
                case TemplateComponent.KIND_CONTROL_GROUP: {
                    frame.beginScopeWithState();
                    setSource(block);
                    AbstractElementGenerator renderer = frame.newElementGenerator(this);
                    // matchItem is probed in mode 0 and the item rendered in mode 2, and mode
                    // stays at 2 even when nothing matched. A matched group is bracketed by
                    // startItem/endItem, optionally inside startGroup/endGroup, with the
                    // generator's onEnd before renderItem and finish after it.
                    frame.mode = 0;
                    if (renderer.matchItem((SectionElement) block, q)) {
                        frame.mode = 2;
                        if (getBooleanAt(253755395)) {
                            startGroup();
                            startItem();
                            renderer.onEnd();
                            result |= renderer.renderItem((SectionElement) block, q);
                            renderer.finish();
                            endItem();
                            endGroup();
                        } else {
                            startItem();
                            renderer.onEnd();
                            result |= renderer.renderItem((SectionElement) block, q);
                            renderer.finish();
                            endItem();
                        }
                    } else {
                        frame.mode = 2;
                    }
                    renderer.reset();
                    frame.endScope();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Hooks supplied by concrete formats; within this class only collectItemFlags calls them,
     * using startItem, endItem, startGroup, endGroup, renderContent, renderImage and layoutImage.
     */
    public abstract void startItem();

    public abstract void endItem();

    public abstract int renderContent();

    protected abstract int renderImage(float scale);

    protected abstract float getCurrentScale();

    protected abstract void applyScale(float scale);

    public abstract void setHeight(float height);

    public abstract void layoutImage(float scale, boolean topline);

    public abstract void setMaxWidth(float width);

    public abstract void setMinWidth(float f);

    public abstract void setSize(float width, float height);

    public abstract void startGroup();

    public abstract void endGroup();
}
