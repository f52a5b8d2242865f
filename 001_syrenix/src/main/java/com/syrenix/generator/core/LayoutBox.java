/*
 * Forms the base of the layout frames: it holds what attach takes from the context (generator,
 * output target, parent), works out position and baseline, and runs three loops over a
 * CollapsibleGroup's items. Each loop opens a scope with this frame as current frame and pushes a
 * SectionFrame, whose counters record items executed and items that produced output and whose
 * breakRequested flag stops the loop. generator.checkStatus runs before each item and after the
 * loop. The loops call the overridable isApplicable and applyItem/applyItemWithFlag/applyItemBits,
 * which lets subclasses reroute single items. attach must run before any loop, because context and
 * generator are only set there.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.CollapsibleGroup;
import com.syrenix.template.PropertyGroups;
import com.syrenix.template.Size;
import com.syrenix.ui.MeasureUnit;
import com.syrenix.settings.BaseElement;

// Base of the layout frames that the template items are generated into
public abstract class LayoutBox extends BaseElement
{
    /**
     * Set once by the constructor; attach does not change it.
     */
    protected BaseOutputFormat format;

    protected GeneratorContextImpl context;

    // the same context under the name the render subclasses use; set with context by attach
    protected GeneratorContextImpl state;

    protected KitGenerator generator;

    protected LayoutBox parent = null;

    protected ElementWriter style;

    // explicit position of this frame; zero means it is taken from the parent
    private float position;

    private PropertyGroups cache = null;

    boolean started = false;
    boolean closed = false;
    // set while a frameset template is generated into this frame, whose frames take no images
    boolean flagged = false;

    // Constructor
    public LayoutBox(BaseOutputFormat format)
    {
        this.format = format;
    }

    // Life-cycle
    protected void attach(GeneratorContextImpl context, LayoutBox parent)
    {
        // Every per-use field is reset here, so a frame object can be attached again for another
        // use; the cache is cleared, not dropped.
        this.context = context;
        this.state = context;
        this.generator = this.context.getGenerator();
        this.parent = parent;
        this.style = context.getOutputTarget();
        position = 0f;
        if (cache != null) cache.clear();
        started = false;
        closed = false;
        flagged = false;
    }

    protected abstract void reset();

    // Geometry
    public boolean isPositioned()
    {
        // Walks up the parent chain: true if this frame or any ancestor has a positive position.
        if (position > 0f) return true;
        if (parent != null) return parent.isPositioned();
        return false;
    }

    public float getPosition()
    {
        float x = position;
        if (x <= 0f)
        {
            // A zero position inherits from the parent, and the root falls back to the page width.
            // For example, with a page width of 500 and no positions set, a child returns 500;
            // after setPosition(120) it returns 120.
            x = parent != null ? parent.getPosition() : style.createPageContext().width;
        }
        return x;
    }

    public float getBaseline()
    {
        // Unlike the position, the baseline is never inherited; it is always the page height.
        return style.createPageContext().height;
    }

    public Size getLocation()
    {
        return new Size(getPosition(), getBaseline());
    }

    public void setPosition(float x)
    {
        // Zero and negative values are stored as 0, meaning the position is inherited;
        // setPosition(-5) behaves like clearing it.
        position = x > 0f ? x : 0f;
    }

    // Property cache, created on first use.
    protected PropertyGroups getCache()
    {
        if (cache == null) cache = new PropertyGroups();
        return cache;
    }

    // Kind of this frame.
    public abstract int getKind();

    // Tree navigation.
    public final LayoutBox getParent()
    {
        return parent;
    }

    public LayoutBox findAncestor(int eltType)
    {
        // The search starts at the parent, so this frame itself is never returned even if its kind
        // matches; null means no ancestor has the kind.
        LayoutBox f = parent;
        while (f != null)
        {
            if (f.getKind() == eltType) return f;
            f = f.parent;
        }
        return null;
    }

    final int getParentKind()
    {
        // A frame without a parent reports its parent's kind as 1.
        return parent != null ? parent.getKind() : 1;
    }

    boolean accepts(int eltType)
    {
        return false;
    }

    public final LayoutBox createChild(int eltType)
    {
        return context.createFrame(eltType, this);
    }

    // Accessors.
    public final KitGenerator getFrame()
    {
        return generator;
    }

    public final GeneratorContextImpl getState()
    {
        return context;
    }

    public final ElementWriter getStyle()
    {
        return style;
    }

    public final MeasureUnit getFrameContext()
    {
        return generator.dsmInfo;
    }

    // Lifecycle hooks -- empty defaults.
    void prepare()
    {
    }

    // Processes the items of the group until the first one that produces output.
    // Returns true if an item produced output.
    boolean tryLayoutItems(CollapsibleGroup group) throws GeneratorException
    {
        // Stops at the first item whose applyItem returns true. That item raises outputCount but
        // not executedCount. For items a, b, c where only b places output, executedCount is 1 and
        // outputCount is 1.
        boolean placed = false;
        if (group == null || group.isEnabledFlag()) return placed;

        context.beginScope();
        context.setFrame(this);

        SectionFrame state = context.pushSectionBlock();

        Object[] data = group.getElements().getElementData();
        int i = 0;
        int n = group.getElementCount();
        for ( ; i < n; i++)
        {
            generator.checkStatus();
            RendererHolder holder = (RendererHolder) data[i];
            QueryElement item = holder.getRenderer();

            if (isApplicable(item))
            {
                GOMElementImpl ctx = item.getContext(context);
                if (ctx != null)
                {
                    if (applyItem(item, ctx))
                    {
                        placed = true;
                        state.outputCount++;
                        break;
                    }
                    state.executedCount++;
                }
            }
            if (state.breakRequested) break;
        }

        context.endScope();
        generator.checkStatus();
        return placed;
    }

    // Processes all items up to the last one carrying formulas. If pageFlag is set
    // and nothing produced output so far, the following items are tried until
    // the first one that produces output.
    boolean layoutItems(CollapsibleGroup group, boolean pageFlag) throws GeneratorException
    {
        boolean placed = false;
        if (group == null || group.isEnabledFlag()) return placed;

        context.beginScope();
        context.setFrame(this);

        Object[] data = group.getElements().getElementData();
        int i = 0;
        int cnt = group.getElementCount();
        // index of the last item carrying formulas (-1 if none)
        int formulaIdx = cnt;
        // Scans backward for the last item with formulas. With 5 items whose formulas sit at
        // indexes 1 and 3, formulaIdx becomes 3; with none it becomes -1 and the first loop does
        // not run.
        while (--formulaIdx >= 0 && !((RendererHolder) data[formulaIdx]).getRenderer().hasFormulas) { }

        SectionFrame state = context.pushSectionBlock();

        for ( ; i <= formulaIdx; i++)
        {
            generator.checkStatus();
            RendererHolder holder = (RendererHolder) data[i];
            QueryElement item = holder.getRenderer();
            GOMElementImpl ctx;

            if (isApplicable(item) && (ctx = item.getContext(context)) != null)
            {
                boolean ok;
                // Items with formulas use applyItemWithFlag with true; others are evaluated under
                // mode 0 and then mode 1 is restored. Any output clears pageFlag.
                if (item.hasFormulas)
                {
                    ok = applyItemWithFlag(item, ctx, true);
                }
                else
                {
                    context.mode = 0;
                    ok = applyItem(item, ctx);
                    context.mode = 1;
                }

                if (ok)
                {
                    placed = true;
                    pageFlag = false;
                    state.outputCount++;
                }
                state.executedCount++;
            }
            if (state.breakRequested) break;
        }

        // The second phase starts right after the first loop's end and only runs while nothing has
        // been placed; it stops at the first output, at a break request, or after the last item.
        if (pageFlag && i < cnt)
        {
            context.mode = 0;
            while (!state.breakRequested)
            {
                generator.checkStatus();
                RendererHolder holder = (RendererHolder) data[i++];
                QueryElement item = holder.getRenderer();
                GOMElementImpl ctx;

                if (isApplicable(item) && (ctx = item.getContext(context)) != null)
                {
                    if (applyItem(item, ctx))
                    {
                        placed = true;
                        state.outputCount++;
                        break;
                    }
                    state.executedCount++;
                }
                // The end-of-group check comes after the increment because the while condition
                // only tests breakRequested.
                if (i >= cnt) break;
            }
            context.mode = 1;
        }

        context.endScope();
        generator.checkStatus();
        return placed;
    }

    // Processes all items of the group and returns the combined result bits.
    int applyItems(CollapsibleGroup group) throws GeneratorException
    {
        // Every applicable item runs; a nonzero bit result counts as output, and all results are
        // ORed into the return value.
        int flags = 0;
        if (group == null || group.isEnabledFlag()) return flags;

        context.beginScope();
        context.setFrame(this);

        SectionFrame state = context.pushSectionBlock();

        Object[] data = group.getElements().getElementData();
        int i = 0;
        int n = group.getElementCount();
        for ( ; i < n; i++)
        {
            generator.checkStatus();
            RendererHolder holder = (RendererHolder) data[i];
            QueryElement item = holder.getRenderer();

            if (isApplicable(item))
            {
                GOMElementImpl ctx = item.getContext(context);
                if (ctx != null)
                {
                    int bits = applyItemBits(item, ctx);
                    flags |= bits;
                    if (bits != 0) state.outputCount++;
                    state.executedCount++;
                }
            }
            if (state.breakRequested) break;
        }

        context.endScope();
        generator.checkStatus();
        return flags;
    }

    // Whether the item may be processed in this frame; all items by default.
    boolean isApplicable(QueryElement item)
    {
        return true;
    }

    boolean applyItem(QueryElement item, GOMElementImpl ctx)
            throws GeneratorException
    {
        boolean flags;
        // The scope with this frame as current frame lets the item's evaluation see this frame,
        // and endScope restores the previous one.
        context.beginScope();
        context.setFrame(this);
        flags = item.evaluate(context, ctx);
        context.endScope();
        return flags;
    }

    boolean applyItemWithFlag(QueryElement item, GOMElementImpl ctx, boolean flag)
            throws GeneratorException
    {
        boolean result;
        context.beginScope();
        context.setFrame(this);
        result = item.evaluateRepeat(context, ctx, flag);
        context.endScope();
        return result;
    }

    int applyItemBits(QueryElement item, GOMElementImpl ctx)
            throws GeneratorException
    {
        int bits;
        context.beginScope();
        context.setFrame(this);
        // Only the bit path sets the item's element as the source before evaluating.
        setSource(item.getElement());
        bits = item.evaluateElement(context, ctx);
        context.endScope();
        return bits;
    }

    boolean applyItemNested(QueryElement item, GOMElementImpl ctx) throws GeneratorException
    {
        boolean placed;

        context.beginScope();
        context.setFrame(this);
        // This nested variant sets the source before evaluating, unlike applyItem.
        setSource(item.getElement());
        placed = item.evaluate(context, ctx);
        context.endScope();

        return placed;
    }

    boolean applyItemNestedFlag(QueryElement item, GOMElementImpl ctx, boolean flag)
            throws GeneratorException
    {
        boolean result;

        context.beginScope();
        context.setFrame(this);
        result = item.evaluateRepeat(context, ctx, flag);
        context.endScope();

        return result;
    }

    int applyItemBitsNested(QueryElement item, GOMElementImpl ctx) throws GeneratorException
    {
        int bits;

        context.beginScope();
        context.setFrame(this);
        setSource(item.getElement());
        bits = item.evaluateElement(context, ctx);
        context.endScope();

        return bits;
    }

    /**
     * Subclasses decide how the layout-15 members of a MatchSplitBlock are evaluated in each of
     * the three paths.
     */
    abstract boolean applyBlock(MatchSplitBlock block) throws GeneratorException;

    abstract boolean applyBlockFlagged(MatchSplitBlock block, boolean isPending)
            throws GeneratorException;

    abstract int applyBlockBits(MatchSplitBlock block) throws GeneratorException;

    // Block hooks -- empty defaults.
    void startBlock() throws GeneratorException
    {
    }

    /**
     * The default has no pending state, so there is never anything to hand on.
     */
    boolean flush(boolean force) throws GeneratorException
    {
        return false;
    }

    public void beforeChildren() throws GeneratorException
    {
    }

    public void finish() throws GeneratorException
    {
    }

} // class LayoutBox
