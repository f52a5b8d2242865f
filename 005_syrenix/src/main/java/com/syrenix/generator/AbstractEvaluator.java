/*
 * Evaluates and renders the children of filter nodes for a layout context, and leaves the actual
 * output operations (blocks, default output, sized spacers, spacing, state save and restore) to
 * subclasses. Children are handled by node type. Type 6 goes to an AbstractElementGenerator taken
 * from frame.acquireGenerator(this) and released right after use, type 7 counts as output by
 * itself, and type 8 is a VerticalSpacer that counts only when its size is above zero.
 * evaluateNodes checks children for output with frame.mode set to 0 and then sets it back to 1,
 * while countNodes renders children in mode 2 and ORs together the int flags each render returns.
 * Every child loop here skips children whose body yields no context for the current frame.
 */
package com.syrenix.generator;

import com.syrenix.render.LayoutNode;
import com.syrenix.render.ElementNode;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ObjectList;
import com.syrenix.element.ContainerNode;
import com.syrenix.element.VerticalSpacer;

/*
 * Element context that evaluates template nodes and renders them
 * through abstract output operations implemented by subclasses.
 */
public abstract class AbstractEvaluator extends LayoutNode
{
    //--------------------------------------------------------------------------
    public AbstractEvaluator (Document document)
    {
        super(document);
    }
    //--------------------------------------------------------------------------

    @Override
    protected void release() {
        // Hands this context back to Pools.evaluators through recycle rather than leaving it for
        // collection.
        Pools.evaluators.recycle(this);
    }
    //--------------------------------------------------------------------------
    @Override
    public final int getContextType() {
        return 2;
    }
   //--------------------------------------------------------------------------

    @Override
    final boolean acceptsType(int flags) {
        // Only the flag values 4, 5 and 6 are accepted; any other value, including 0, gives false.
        switch (flags) {
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }
    //--------------------------------------------------------------------------

    @Override
    final boolean renderNodes(TemplateItem nodes) {
        // Items of types 2 through 6 are rendered here; any other type, such as 1 or 7, gives
        // false.
        switch (nodes.getType()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }
    //--------------------------------------------------------------------------

    @Override
    final boolean evaluateItem(TemplateItem children, ElementNode repEnvelope)
                                                   throws GeneratorException
    {
        boolean result;

        // Type-3 items are evaluated by a generator acquired for this context, which is released
        // as soon as its result is stored, so each call uses the generator for this one item only.
        // Every other type goes to the LayoutNode evaluation.
        if (children.getType() == 3) {
            AbstractElementGenerator dTE = frame.acquireGenerator(this);
            result = dTE.evaluateItem(children, repEnvelope);
            dTE.release();
        }
        else {
            result = super.evaluateItem(children, repEnvelope);
        }

        return result;
    }
    //--------------------------------------------------------------------------

    @Override
    final boolean evaluateItem(TemplateItem children, ElementNode repEnvelope, boolean evaluateOnly)
                                                 throws GeneratorException
    {
        boolean result;

        // Same split as the two-argument form, but the generator always receives true as its
        // evaluation-only argument, whatever evaluateOnly holds, and the output position is
        // guarded around the call.
        if (children.getType() == 3) {
            AbstractElementGenerator dTE = frame.acquireGenerator(this);
            OutputState state = frame.getState();
            // The position is saved before the trial run. A negative result puts state.position
            // back where it was, and a positive result keeps the position the generator reached.
            // For example, if it was 12 and a failed trial moved it to 20, it returns to 12.
            int position = state.position;
            result = dTE.evaluateItem(children, repEnvelope, true);
            if (!result) {
                // restore the position left before the evaluation
                state.position = position;
            }
            dTE.release();
        }
        else {
            result = super.evaluateItem(children, repEnvelope, evaluateOnly);
        }

        return result;
    }
    //--------------------------------------------------------------------------

    @Override
    final boolean isProductive(FilterNode filter)
                                      throws GeneratorException
    {
        // Scans the children in list order and stops at the first one that would produce output,
        // so later children are not looked at once one qualifies. An empty list, or one where no
        // child qualifies, gives false. Unlike evaluateNodes, no frame.mode switch happens here.
        Object[] templates = filter.getChildren().getElements();
        int count = filter.getChildCount();

        for (int x = 0; x < count; ++x) {

            ContainerNode child = (ContainerNode)templates[x];

            // A null context means the child does not apply in the current frame, so it counts
            // neither for nor against the result.
            ElementNode reference = ((BodyHolder)child).getBody().getContext(frame);
            if (reference == null) {
                continue;
            }

            switch (child.getNodeType()) {

                case 6: {
                    // The generator is released on both the positive and the negative branch, so
                    // each acquire is paired with exactly one release.
                    AbstractElementGenerator dTE = frame.acquireGenerator(this);
                    if (dTE.producesOutput((ElementNode)child, reference)) {
                        dTE.release();
                        return true;
                    }
                    dTE.release();
                    break;
                }

                case 7:
                    return true;

                case 8:
                    // A spacer of size 0 or less produces nothing, and the scan continues.
                    if (((VerticalSpacer)child).getSize() > 0.0f) {
                        return true;
                    }
                    break;
            } //end of switch
        }
        return false;
    }
    //--------------------------------------------------------------------------
    @Override
    final boolean isProductive(FilterNode filter, boolean first)
                                                  throws GeneratorException
    {
        // Delegates to evaluateNodes with the filter's child list, passing first through
        // unchanged.
        return evaluateNodes(filter.getChildren(), first);
    }
    //--------------------------------------------------------------------------
    /**
     * @param children nodes list
     * @return true if either of the nodes produces an output
     */
    final boolean evaluateNodes(ObjectList children, boolean first)
                                                  throws GeneratorException
    {
        // Works in two phases. First it fully evaluates every child up to the last type-6 child
        // marked fullEvaluation. Then, if nothing has produced output and first is still true, it
        // makes a cheap output check of the remaining children. The first flag is cleared as soon
        // as any child counts as output, so later children are not treated as first.
        Object[] templates = children.getElements();
        int count = children.size();

        // position of the last text node that needs full evaluation
        int elseDefPos = count;
        // Scans backward and stops on the last qualifying index, or at -1 when no child is a
        // type-6 node needing full evaluation. Example: with four children where only index 1
        // qualifies, elseDefPos is 1, so children 0 and 1 go through the first loop and children 2
        // and 3 only through the tail check.
        while (--elseDefPos >= 0
               && ( ((ContainerNode)templates[elseDefPos]).getNodeType() != 6
                    || !((BodyHolder)templates[elseDefPos]).getBody().fullEvaluation)
        ) ;

        boolean evaluatedPositive = false;
        int x;
        // The bound includes elseDefPos, so every full-evaluation child is evaluated even after an
        // earlier child has already produced output.
        for (x = 0; x <= elseDefPos; ++x) {

            ContainerNode child = (ContainerNode)templates[x];

            Body body = ((BodyHolder)child).getBody();
            ElementNode reference = body.getContext(frame);
            if (reference == null) {
                continue;
            }

            switch (child.getNodeType()) {

                case 6:
                    if (body.fullEvaluation) {

                        AbstractElementGenerator dTE = frame.acquireGenerator(this);
                        // The current first is passed in, so only the child that is first to
                        // evaluate positive sees true; every later child gets false.
                        if (dTE.evaluateNode((ElementNode)child, reference, first)) {
                            evaluatedPositive = true;
                            first = false;
                        }
                        dTE.release();

                    } else if (first) {

                        // Children without full evaluation are only tested for output, and only
                        // while first is still true. Mode 0 is set for the test and mode 1 is
                        // restored after it.
                        frame.mode = 0;

                        AbstractElementGenerator dTE = frame.acquireGenerator(this);
                        if (dTE.producesOutput((ElementNode)child, reference)) {
                            evaluatedPositive = true;
                            first = false;
                        }
                        dTE.release();

                        frame.mode = 1;
                    }
                    break;

                case 7:
                    evaluatedPositive = true;
                    first = false;
                    break;

                case 8:

                    if (((VerticalSpacer)child).getSize() > 0.0f) {
                        evaluatedPositive = true;
                        first = false;
                    }
                    break;
            } //end of switch
        } //end of cycle

        // After the loop, x is elseDefPos + 1. That is 0 when there was no full-evaluation child,
        // so in that case the tail covers all children. The tail runs only when first is still
        // true, meaning it was passed as true and nothing before it produced output.
        if (first && x < count) {
            frame.mode = 0;
            do {
                // The index advances as the child is read, so the continue below goes straight to
                // the while test without revisiting the same child.
                ContainerNode child = (ContainerNode)templates[x++];

                Body body = ((BodyHolder)child).getBody();
                ElementNode reference = body.getContext(frame);
                if (reference == null) {
                    continue;
                }

                switch (child.getNodeType()) {

                    case 6: {
                        AbstractElementGenerator dTE = frame.acquireGenerator(this);
                        // Unlike the first loop, the tail returns at the first productive child
                        // instead of recording it and going on.
                        if (dTE.producesOutput((ElementNode)child, reference)) {
                            dTE.release();
                            return true;
                        }
                        dTE.release();
                        break;
                    }

                    case 7:
                        return true;

                    case 8:
                        if (((VerticalSpacer)child).getSize() > 0.0f) {
                            return true;
                        }
                        break;
                } //end of switch

            } while (x < count);

            // Reached only when no tail child is productive.
            frame.mode = 1;
        }
        return evaluatedPositive;
    }
    //--------------------------------------------------------------------------

    @Override
    final int renderFilter(FilterNode filter)
                                                      throws GeneratorException
    {
        // Rendering a filter means rendering its children; the result is the OR of every child's
        // render flags.
        return countNodes(filter.getChildren());
    }
    //--------------------------------------------------------------------------

    final int countNodes (ObjectList children) throws GeneratorException
    {
        // Starts from 0, so a list with no applicable or productive children returns 0. Example: a
        // type-6 child whose render returns 1 plus a type-7 child whose default render returns 2
        // give 3.
        int flags = 0;

        Object[] templates = children.getElements();
        int count = children.size();

        for (int x = 0; x < count; ++x) {

            ContainerNode child = (ContainerNode)templates[x];

            ElementNode reference = ((BodyHolder)child).getBody().getContext(frame);
            if (reference == null) {
                continue;
            }

            switch (child.getNodeType()) {

                case 6: {

                    // Each type-6 or type-7 child opens with frame.pushState and prepareNode and
                    // closes with frame.popNode, on both the productive and the non-productive
                    // path.
                    frame.pushState();
                    prepareNode(child);

                    AbstractElementGenerator dTE = frame.acquireGenerator(this);

                    // The output test runs in mode 0. Whichever way it goes, mode 2 is set before
                    // this branch ends, so the rendering and the following children see mode 2.
                    frame.mode = 0;

                    if (dTE.producesOutput((ElementNode)child, reference)) {

                        frame.mode = 2;

                        // When this option is set, the subclass pushState and popState also
                        // enclose the block. Inside, the sequence is the same beginBlock,
                        // beginRender, renderNode, endRender, endBlock used in the else branch.
                        if (isOptionSet(253755395)) {

                            pushState();
                            beginBlock();

                            dTE.beginRender();

                            flags |= dTE.renderNode((ElementNode)child, reference);

                            dTE.endRender();

                            endBlock();
                            popState();
                        }
                        else {

                            beginBlock();

                            dTE.beginRender();

                            flags |= dTE.renderNode((ElementNode)child, reference);

                            dTE.endRender();

                            endBlock();
                        }
                    }
                    else {
                        frame.mode = 2;
                    }

                    // Released only after any rendering has finished, since renderNode and
                    // endRender run on this generator.
                    dTE.release();

                    frame.popNode();

                    break;
                }

                case 7:

                    frame.pushState();
                    prepareNode(child);

                    // Same optional pushState and popState enclosure as for type-6 children. No
                    // output test is made, so a type-7 child always renders through renderDefault.
                    if (isOptionSet(253755395)) {

                        pushState();

                        flags |= renderDefault();

                        popState();
                    }
                    else {
                        flags |= renderDefault();
                    }

                    frame.popNode();

                    break;

                case 8: {

                    float size;

                    if ((size = ((VerticalSpacer)child).getSize()) > 0.0f) {

                        // Spacers in size mode 7 are rendered by the subclass through renderSized,
                        // whose flags are merged. Any other size mode only sets spacing, with the
                        // horizontal argument taken from flag 287309825 of the child.
                        if (child.getSizeMode() == 7) {
                            flags |= renderSized(size);
                        }
                        else {
                            setSpacing(size, child.hasFlag(287309825));
                            // setSpacing returns nothing, so the value 1 is ORed in by hand for
                            // this case.
                            flags |= 1;
                        }
                    }
                    break;
                }

                default:
            }
        } //end of cycle
        return flags;
    }
    //--------------------------------------------------------------------------

    public abstract void beginBlock();
    //--------------------------------------------------------------------------

    public abstract void endBlock();
    //--------------------------------------------------------------------------

    public abstract int renderDefault();
    //--------------------------------------------------------------------------

    protected abstract int renderSized(float size);
    //--------------------------------------------------------------------------

    protected abstract float currentWidth();
    //--------------------------------------------------------------------------

    protected abstract void setWidth(float width);
    //--------------------------------------------------------------------------

    public abstract void setHeight(float height);
    //--------------------------------------------------------------------------

    public abstract void setSpacing(float size, boolean horizontal);
    //--------------------------------------------------------------------------

    public abstract void setOffset(float size);
    //--------------------------------------------------------------------------

    public abstract void setMargin(float size);
    //--------------------------------------------------------------------------

    public abstract void setSize(float w, float h);
    //--------------------------------------------------------------------------

    public abstract void pushState();
    //--------------------------------------------------------------------------

    public abstract void popState();
    //--------------------------------------------------------------------------
}
