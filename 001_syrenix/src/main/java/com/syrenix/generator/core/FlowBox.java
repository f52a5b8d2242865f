/*
 * Lays out items of element types 14 and 15: type 14 items run in this frame through the LayoutBox
 * methods, while type 15 items and the layout-15 members of a MatchSplitBlock run in a nested
 * element frame that the context hands out and that is reset after each use. The first nested item
 * that produces output opens a pending state. The block's trailing items are kept in pendingRef
 * until flush, finish, or a kind-5 group of container kind 1 closes that state and hands them to
 * the parent. There are two paths: a boolean one that uses processList on the parent, and a
 * bit-returning one that uses renderList and brackets output with beginPending/endPending and
 * beginItem/endItem. context.mode is 0 while testing whether an item produces output and 1
 * (boolean path) or 2 (bit path) afterwards.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.AbstractTemplateItem;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.PropertyGroups;
import com.syrenix.ui.SortableVector;

// Frame whose kind-14/15 items are processed through a nested frame of the parent
public abstract class FlowBox extends LayoutBox
{
    // Set once a nested item produced output; the trailing items in pendingRef
    // are then still to be processed by the parent.
    boolean pending = false;

    // Trailing items to be processed by the parent when the pending state is closed.
    SortableVector pendingRef = null;

    protected PropertyGroups buffer = new PropertyGroups();

    // Constructor
    public FlowBox(BaseOutputFormat format)
    {
        super(format);
    }

    /**
     * Clears the pending state so a reused frame starts closed, then pushes this frame onto the
     * format's tableCache.
     */
    protected void reset()
    {
        pending = false;
        pendingRef = null;
        format.tableCache.push(this);
    }

    public int getKind()
    {
        // Kind 4 is the value findAncestor and getParentKind compare against.
        return 4;
    }

    /**
     * Only types 14 and 15 pass, so the LayoutBox loops skip every other item in this frame.
     */
    boolean isApplicable(QueryElement item)
    {
        switch (item.getElementType())
        {
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    // Groups of content kind 1 are handed on to the parent frame.
    final boolean tryLayoutItems(CollapsibleGroup group) throws GeneratorException
    {

        // A null group, or one whose isEnabledFlag is set, yields false. Container kind 1 goes to
        // the parent frame; other groups run the base loop, which calls back into applyItem here.
        boolean placed = false;
        if (group != null && !group.isEnabledFlag())
        {
            if (group.getContainerKind() == 1)
            {
                if (((ElementNode) parent).tryLayoutItems(group)) placed = true;
            }
            else
            {
                placed = super.tryLayoutItems(group);
            }
        }
        return placed;
    }

    boolean layoutItems(CollapsibleGroup group, boolean pageFlag) throws GeneratorException
    {
        boolean placed = false;
        if (group == null || group.isEnabledFlag()) return placed;

        // Under container kind 1, group kind 4 goes straight to the parent and kind 5 first closes
        // the pending state; any other group kind is ignored and yields false.
        if (group.getContainerKind() == 1)
        {
            switch (group.getKind())
            {
                case 4:
                    if (((ElementNode) parent).layoutItems(group, pageFlag)) placed = true;
                    break;
                case 5:
                    // close the pending state first
                    if (pending)
                    {
                        // The trailing items are processed by the parent before the kind-5 group,
                        // so they keep their place in the output; pageFlag is passed on unchanged.
                        if (pendingRef != null && ((ElementNode) parent).processList(pendingRef, pageFlag)) placed = true;
                        pending = false;
                    }
                    if (((ElementNode) parent).layoutItems(group, pageFlag)) placed = true;
                    break;
                default:
                    break;
            }
        }
        else
        {
            if (super.layoutItems(group, pageFlag)) placed = true;
        }
        return placed;
    }

    final int applyItems(CollapsibleGroup group) throws GeneratorException
    {
        // Result bits from the parent or base loop are ORed into state; a null or flagged group
        // returns 0.
        int state = 0;
        if (group == null || group.isEnabledFlag()) return state;

        switch (group.getContainerKind())
        {
            case 1:
                switch (group.getKind())
                {
                    case 4:
                        state |= ((ElementNode) parent).applyItems(group);
                        break;
                    case 5:
                        // close the pending state first
                        if (pending)
                        {
                            // endPending runs before renderList, so the trailing items are
                            // rendered after the pending output has been closed.
                            endPending();
                            if (pendingRef != null) ((ElementNode) parent).renderList(pendingRef);
                            pending = false;
                        }
                        state |= ((ElementNode) parent).applyItems(group);
                        break;
                    default:
                        break;
                }
                break;
            default:
                state |= super.applyItems(group);
                break;
        }
        return state;
    }

    // Items of kind 14 are processed here, all others in a nested frame.
    boolean applyItem(QueryElement item, GOMElementImpl ctx)
            throws GeneratorException
    {
        boolean flags;

        if (item.getElementType() == 14)
        {
            flags = super.applyItem(item, ctx);
        }
        else
        {
            // Type 15 items run in a nested frame whose parent is this frame; reset afterwards so
            // the frame can be handed out again.
            ElementNode crossFrame = context.obtainElementFrame(this);
            flags = crossFrame.applyItem(item, ctx);
            crossFrame.reset();
        }
        return flags;
    }

    boolean applyItemWithFlag(QueryElement item, GOMElementImpl ctx, boolean patchFlag)
        throws GeneratorException
    {
        boolean flags = false;

        if (item.getElementType() == 14)
        {
            flags = super.applyItemWithFlag(item, ctx, patchFlag);
        }
        else
        {
            ElementNode cross = context.obtainElementFrame(this);
            // Mode 0 makes this first call only a test of whether the item produces output.
            context.mode = 0;
            if (cross.applyItem(item, ctx))
            {
                context.mode = 1;
                // On output the item is evaluated again with patchFlag false and the pending state
                // is opened; a single item has no trailing items, so pendingRef is null.
                pending = true;
                cross.applyItemWithFlag(item, ctx, false);
                pendingRef = null;
                flags = true;
            }
            else
            {
                context.mode = 1;
            }
            cross.reset();
        }
        return flags;
    }

    int applyItemBits(QueryElement item, GOMElementImpl ctx)
        throws GeneratorException
    {
        int bits = 0;

        if (item.getElementType() == 14)
        {
            bits = super.applyItemBits(item, ctx);
        }
        else
        {
            ElementNode proxy = context.obtainElementFrame(this);
            context.mode = 0;
            if (proxy.applyItem(item, ctx))
            {
                context.mode = 2;
                // beginPending is called only when the pending state first opens, while
                // beginItem/endItem bracket every item that produces output.
                if (!pending)
                {
                    beginPending();
                    pending = true;
                }
                beginItem();
                bits = proxy.applyItemBits(item, ctx);
                endItem();
                pendingRef = null;
            }
            else
            {
                context.mode = 2;
            }
            proxy.reset();
        }
        return bits;
    }

    // Returns true at the first kind-15 item whose branch applies.
    boolean applyBlock(MatchSplitBlock block) throws GeneratorException
    {
        // Only layout-15 items are tried, and items whose renderer returns no context are skipped.
        // setElement records each tried item on this frame even if it produces nothing.
        Object[] items = block.getItemList().getElementData();
        int i = 0;
        int cnt = block.getItemCount();
        while (i < cnt)
        {
            AbstractTemplateItem item = (AbstractTemplateItem) items[i++];

            if (item.getLayout() == 15)
            {
                setElement(item);
                GOMElementImpl ctx;

                if ((ctx = ((RendererHolder) item).getRenderer().getContext(context)) != null)
                {
                    ElementNode crossFrame = context.obtainElementFrame(this);
                    crossFrame.setElement(item);

                    ElementRenderer nested = context.obtainAttributeFrame(crossFrame);
                    boolean placed = nested.evaluateBranch((ContainerElement) item, ctx);
                    // Both frames are reset before the early return, so they are released whether
                    // or not the branch applied.
                    nested.reset();
                    crossFrame.reset();
                    if (placed) return true;
                }
            }
        }
        return false;
    }

    boolean applyBlockFlagged(MatchSplitBlock block, boolean fragmentOpen)
        throws GeneratorException
    {
        boolean placed = false;

        // Unlike applyBlock, this does not stop at the first branch that applies. Each layout-15
        // branch that produces output is chained into the nested frame. For items A and B that
        // both apply, the leading items go to the parent once, before A, and the result is true.
        Object[] items = block.getItemList().getElementData();
        int i = 0;
        int cnt = block.getItemCount();
        while (i < cnt)
        {
            AbstractTemplateItem item = (AbstractTemplateItem) items[i++];
            if (item.getLayout() == 15)
            {
                setElement(item);
                GOMElementImpl ctx;

                if ((ctx = ((RendererHolder) item).getRenderer().getContext(context)) != null)
                {
                    ElementNode crossFrame = context.obtainElementFrame(this);
                    crossFrame.setElement(item);

                    ElementRenderer nested = context.obtainAttributeFrame(crossFrame);
                    context.mode = 0;
                    if (nested.evaluateBranch((ContainerElement) item, ctx))
                    {
                        context.mode = 1;
                        if (!pending)
                        {
                            // the leading items go to the parent before the first output
                            if (block.leadingItems != null) ((ElementNode) parent).processList(block.leadingItems, false);
                            pending = true;
                        }

                        // The scope with crossFrame as current frame wraps the chained evaluation,
                        // so the nested output is attributed to the nested frame and the previous
                        // frame is restored after endScope.
                        context.beginScope();
                        context.setFrame(crossFrame);
                        nested.startBlock();
                        nested.evaluateChain((ContainerElement) item, ctx, false);
                        nested.flush(false);
                        context.endScope();

                        // The trailing items are remembered, not processed, and are handed to the
                        // parent when flush or a kind-5 group closes the pending state.
                        pendingRef = block.trailingItems;
                        placed = true;
                    }
                    else context.mode = 1;
                    nested.reset();
                    crossFrame.reset();
                }
                else context.mode = 1;
            }
        }
        return placed;
    }

    int applyBlockBits(MatchSplitBlock block) throws GeneratorException
    {
        // This is the bit-path twin of applyBlockFlagged: leading items are rendered rather than
        // processed, beginPending marks the first output, and the result bits of every applying
        // branch are ORed together.
        int state = 0;

        Object[] items = block.getItemList().getElementData();
        int i = 0;
        int cnt = block.getItemCount();
        while (i < cnt)
        {
            AbstractTemplateItem item = (AbstractTemplateItem) items[i++];
            if (item.getLayout() == 15)
            {
                setElement(item);
                GOMElementImpl ctx;

                if ((ctx = ((RendererHolder) item).getRenderer().getContext(context)) != null)
                {
                    ElementNode crossFrame = context.obtainElementFrame(this);
                    crossFrame.setElement(item);

                    ElementRenderer nested = context.obtainAttributeFrame(crossFrame);
                    context.mode = 0;
                    if (nested.evaluateBranch((ContainerElement) item, ctx))
                    {
                        context.mode = 2;
                        if (!pending)
                        {
                            // the leading items go to the parent before the first output
                            if (block.leadingItems != null) ((ElementNode) parent).renderList(block.leadingItems);
                            beginPending();
                            pending = true;
                        }

                        // The nesting order matters: beginItem, scope, crossFrame.beginBlock, and
                        // beforeChildren are closed in reverse by finish, endBlock, endScope, and
                        // endItem.
                        beginItem();
                        context.beginScope();
                        context.setFrame(crossFrame);
                        crossFrame.beginBlock();
                        nested.beforeChildren();
                        state |= nested.renderBlock((ContainerElement) item, ctx);
                        nested.finish();
                        crossFrame.endBlock();
                        context.endScope();
                        endItem();

                        pendingRef = block.trailingItems;
                    }
                    else context.mode = 2;

                    nested.reset();
                    crossFrame.reset();
                }
            }
        }
        return state;
    }

    // Closes the pending state, handing the trailing items to the parent.
    final boolean flush(boolean forced) throws GeneratorException
    {
        // Returns true only when the state was pending and the parent placed output for the
        // trailing items; forced is passed to processList.
        boolean placed = false;

        if (pending)
        {
            if (pendingRef != null && ((ElementNode) parent).processList(pendingRef, forced)) placed = true;
            pending = false;
        }

        return placed;
    }

    public final void finish() throws GeneratorException
    {
        // This is the bit-path close: endPending runs before the trailing items are rendered by
        // the parent, and nothing happens if no output opened the pending state.
        if (pending)
        {
            endPending();
            if (pendingRef != null) ((ElementNode) parent).renderList(pendingRef);
            pending = false;
        }
    }

    /**
     * Hooks supplied by subclasses: beginPending/endPending mark the start and end of the pending
     * state, and beginItem/endItem surround each nested item's output.
     */
    public abstract void beginPending();

    public abstract void endPending();

    public abstract void beginItem();

    public abstract void endItem();
} // class FlowBox
