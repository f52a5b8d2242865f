package com.syrenix.rtf;

import com.syrenix.render.ExpressionAction;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

/**
 *  RTF paragraph block handler.
 *
 */

public final class ParagraphWriter extends ExpressionAction
{
	
    /**
	 * @uml.property  name="ctx"
	 * @uml.associationEnd  
	 */
    private RtfWriter ctx;
    /**
	 * @uml.property  name="table"
	 * @uml.associationEnd  
	 */
    private ParagraphContext table;
    /**
	 * @uml.property  name="pending"
	 */
    private boolean pending;

    public ParagraphWriter(RtfGenerator o)
    {
        super(o);
    }

    /**
     * Caches the writer and its current ParagraphContext, and clears any pending line.
     */
    protected void attach(QueryContext c, LayoutNode p)
    {
        super.attach(c, p);
        ctx = (RtfWriter)metrics;
        table = ctx.state;
        pending = false;
    }

    /**
     * Only a writer without a parent starts a line when it finishes.
     */
    public void finish()
    {
        if (parent == null)
            table.startLine(frame);
    }

    /**
     * A new paragraph is begun when a line was started since the last one, or when none is open.
     */
    void flushPending()
    {
        if (pending || table.currentBlock == null)
        {
            table.beginParagraph(frame, this);
            pending = false;
        }
    }

    /**
     * The paragraph is not begun here. pending defers it to flushPending.
     */
    public void startLine()
    {
        table.raiseFloor(getIntValue(70254595));
        pending = true;
    }

    public void endLine()
    {
        table.updateMinWidth(getIntValue(70254596));
    }

    public int startItem()
    {
        table.beginListItem(frame, this);
        return 1;
    }

    protected int spacer(float size)
    {
        table.beginSpacer(frame, (int)size);
        return 1;
    }

    /**
     * minHeight is kept as an int, so setMinHeight drops any fraction.
     */
    protected float getMinHeight()
    {
        return table.minHeight;
    }

    protected void setMinHeight(float v)
    {
        table.minHeight = (int)v;
    }

    public void updateMaxHeight(float v)
    {
        table.updateMaxHeight((int)v);
    }

    public void updateSpacing(float v, boolean p)
    {
        table.updateSpacing((int)v, p);
    }

    public void applyFloor(float v)
    {
        table.raiseFloor((int)v);
    }

    public void updateMinWidth(float v)
    {
        table.updateMinWidth((int)v);
    }

    public void shift(float x, float y)
    {
        table.shiftOffset((int)x, (int)y);
    }

    /**
     * 720 twips is half an inch. outdent moves back by the same amount.
     */
    public void indent()
    {
        table.shiftOffset(720.0F, 0.0F);
    }

    public void outdent()
    {
        table.shiftOffset(-720.0F, 0.0F);
    }
}
