package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.ListMarker;

import java.awt.Shape;

/**
 * Frame of kind 7: the inline frame that values, images and attribute items are written into,
 * as runs of text within the line of the element frame that contains it. Each output format
 * writes the runs, the line breaks, the link styles and the images in its own way; this class
 * keeps the order in which they are called. Pooled in the format's footerCache.
 */
public abstract class ElementRenderer extends LayoutBox
{
    /**
     * The image element being written by render(ImageElement); null at any other time.
     */
    protected ImageElement currentSource = null;

    /**
     * Number of link-style levels pushed and not yet popped.
     */
    private int styleDepth = 0;

    /**
     * Set for a frame made to run a stock section outside the current line (detached) and whose
     * results are not handed to the frame around it (propagate false); attach resets both.
     */
    boolean detached = false;
    boolean propagate = true;

    /**
     * Number of spaces held back at the end of the last run, to be written before the next one
     * (kept here between two embedded HTML fragments).
     */
    private int bufferedCount = 0;

    public ElementRenderer(BaseOutputFormat format)
    {
        super(format);
    }

    protected void attach(GeneratorContextImpl context, LayoutBox parent)
    {
        super.attach(context, parent);
        currentSource = null;
        styleDepth = 0;
        detached = false;
        propagate = true;
        bufferedCount = 0;
    }

    /**
     * Returns this frame to the pool; it must not be used afterward.
     */
    protected void reset()
    {
        format.footerCache.push(this);
    }

    public final int getKind()
    {
        return 7;
    }

    /********* Output of the format **************************************************************/

    /**
     * Writes a run of text within the current line.
     *
     * @param wsMode whether white space is kept as it is
     * @param crMode whether line breaks within the text are written as line breaks
     * @return the type of the line written: 0 nothing, 1 white space only, 3 other text
     */
    public abstract int renderTextRun(String text, boolean wsMode, boolean crMode);

    /**
     * Ends the current line; the next run starts a new one.
     *
     * @return the type of the line written
     */
    public abstract int renderPending();

    /**
     * Opens the links to the given targets around what is written next.
     */
    public void onStylesPushed(LinkTarget[] linkTargets)
    {
    }

    /**
     * Closes the links opened by onStylesPushed for the same targets.
     */
    public void onStylesPopped(LinkTarget[] linkTargets)
    {
    }

    /**
     * Writes one linked area of the image map of the current image.
     */
    public void renderShapeParts(Shape shape, LinkTarget[] linkTargets)
    {
    }

    /**
     * Writes the current image (currentSource). A format that writes no images writes nothing
     * and reports line type 0.
     *
     * @return the type of the line written
     */
    public int renderContent() throws GeneratorException, DSMException
    {
        return 0;
    }

    /**
     * Whether style output (e.g. an opened font span) is held back, waiting for the next run.
     * This frame holds none back; a format that defers its style output overrides this and
     * flushStyle().
     */
    public boolean hasPendingStyle()
    {
        return false;
    }

    /**
     * Writes what hasPendingStyle() reports as held back, e.g. before a link is opened around
     * what follows.
     *
     * @return the type of the line written; 0 when nothing was held back
     */
    public int flushStyle()
    {
        return 0;
    }

    public final int getBufferedCount()
    {
        return bufferedCount;
    }

    public final void setBufferedCount(int count)
    {
        bufferedCount = count;
    }

    /********* Text *****************************************************************************/

    /**
     * Writes a text value; its line breaks are written as line breaks.
     *
     * @return the type of the line written
     */
    public int renderText(String text)
    {
        return renderTextRun(text, false, true);
    }

    /**
     * Separates two lines of a multi-line value: a line break, followed by the text of the
     * marker when the marker has one and is not hidden.
     *
     * @return the combined line types written
     */
    public int renderSeparator(ListMarker marker)
    {
        int flags = renderPending();
        if (marker != null && !marker.hidden
                && marker.markerText != null && marker.markerText.length() > 0)
            flags |= renderTextRun(marker.markerText, true, false);
        return flags;
    }

    /********* Link styles **********************************************************************/

    /**
     * Opens the links to the targets; every push must be matched by a pop of the same targets.
     */
    public final void pushStyles(LinkTarget[] linkTargets)
    {
        styleDepth++;
        onStylesPushed(linkTargets);
    }

    public final void popStyles(LinkTarget[] linkTargets)
    {
        onStylesPopped(linkTargets);
        styleDepth--;
    }

    /**
     * Whether an element written now may carry links of its own: no link is open around it, since
     * links cannot be nested.
     */
    public final boolean isStyleActive()
    {
        return styleDepth == 0;
    }

    /********* Images ***************************************************************************/

    /**
     * Writes the image element through renderContent().
     *
     * @return the type of the line written
     */
    public final int render(ImageElement source) throws GeneratorException, DSMException
    {
        ImageElement saved = currentSource;
        currentSource = source;
        try
        {
            return renderContent();
        }
        finally
        {
            currentSource = saved;
        }
    }

    /********* Attribute items ******************************************************************/

    /**
     * Whether the container item passes for the node, in this frame.
     */
    final boolean evaluateBranch(ContainerElement item, GOMElementImpl node)
            throws GeneratorException
    {
        return applyItem(item.getRenderer(), node);
    }

    /**
     * Processes the container item for the node in this frame, with the formula flag.
     */
    final boolean evaluateChain(ContainerElement item, GOMElementImpl node, boolean flag)
            throws GeneratorException
    {
        return applyItemWithFlag(item.getRenderer(), node, flag);
    }

    /**
     * Renders the container item for the node in this frame and returns its result bits.
     */
    final int renderBlock(ContainerElement item, GOMElementImpl node)
            throws GeneratorException
    {
        return applyItemBits(item.getRenderer(), node);
    }

    /********* Split blocks *********************************************************************/

    /**
     * True as soon as one item of the block that has a context node passes in this frame.
     */
    boolean applyBlock(MatchSplitBlock block) throws GeneratorException
    {
        // The backing array can be longer than the item count, so the loop is bound by
        // itemCount().
        Object[] items = block.getItems().getElementData();
        int count = block.itemCount();
        for (int i = 0; i < count; ++i)
        {
            QueryElement renderer = ((RendererHolder) items[i]).getRenderer();
            GOMElementImpl node = renderer.getContext(state);
            if (node != null && applyItem(renderer, node))
                return true;
        }
        return false;
    }

    /**
     * Processes every item of the block that has a context node; true if any passed.
     */
    boolean applyBlockFlagged(MatchSplitBlock block, boolean isPending)
            throws GeneratorException
    {
        boolean passed = false;
        Object[] items = block.getItems().getElementData();
        int count = block.itemCount();
        for (int i = 0; i < count; ++i)
        {
            QueryElement renderer = ((RendererHolder) items[i]).getRenderer();
            GOMElementImpl node = renderer.getContext(state);
            if (node != null && applyItemWithFlag(renderer, node, isPending))
                passed = true;
        }
        return passed;
    }

    /**
     * Renders every item of the block that has a context node; returns their combined bits.
     */
    int applyBlockBits(MatchSplitBlock block) throws GeneratorException
    {
        int flags = 0;
        Object[] items = block.getItems().getElementData();
        int count = block.itemCount();
        for (int i = 0; i < count; ++i)
        {
            QueryElement renderer = ((RendererHolder) items[i]).getRenderer();
            GOMElementImpl node = renderer.getContext(state);
            if (node != null)
                flags |= applyItemBits(renderer, node);
        }
        return flags;
    }
}
