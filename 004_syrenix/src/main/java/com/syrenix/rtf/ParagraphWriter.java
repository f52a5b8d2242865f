/*
 * Turns layout callbacks for a paragraph block into calls on the writer's shared ParagraphContext.
 * startItem only sets a pending flag; flushPending later begins the paragraph when that flag is
 * set or no block is open, then clears the flag. Sizes arrive as floats and are truncated to int
 * before being passed on.
 */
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

    protected void attach(QueryContext c, LayoutNode p)
    {
        super.attach(c, p);
        ctx = (RtfWriter)metrics;
        table = ctx.state;
        // pending is reset on every attach, so a flag left from an earlier use does not carry
        // over.
        pending = false;
    }

    public void finish()
    {
        // Only a top-level block, one with no parent, starts a line at finish.
        if (parent == null)
            table.startLine(frame);
    }

    void flushPending()
    {
        // Either condition opens a paragraph, so a flush also begins one whenever no block is
        // current, even without startItem.
        if (pending || table.currentBlock == null)
        {
            table.beginParagraph(frame, this);
            pending = false;
        }
    }

    public void startItem()
    {
        table.raiseFloor(getIntAt(70254595));
        pending = true;
    }

    public void endItem()
    {
        table.updateMinWidth(getIntAt(70254596));
    }

    public int renderContent()
    {
        // Returns 1 after opening the list item; renderImage does the same after a spacer.
        table.beginListItem(frame, this);
        return 1;
    }

    protected int renderImage(float size)
    {
        table.beginSpacer(frame, (int)size);
        return 1;
    }

    /**
     * minHeight is kept as an int, so applyScale drops any fraction.
     */
    protected float getCurrentScale()
    {
        return table.minHeight;
    }

    protected void applyScale(float v)
    {
        table.minHeight = (int)v;
    }

    public void setHeight(float v)
    {
        // The int cast truncates toward zero: 12.9 becomes 12 and -0.5 becomes 0; the other
        // setters below do the same.
        table.updateMaxHeight((int)v);
    }

    public void layoutImage(float v, boolean p)
    {
        table.updateSpacing((int)v, p);
    }

    public void setMaxWidth(float v)
    {
        table.raiseFloor((int)v);
    }

    public void setMinWidth(float v)
    {
        table.updateMinWidth((int)v);
    }

    public void setSize(float x, float y)
    {
        table.shiftOffset((int)x, (int)y);
    }

    /**
     * 720 twips is half an inch. endGroup moves back by the same amount.
     */
    public void startGroup()
    {
        table.shiftOffset(720.0F, 0.0F);
    }

    public void endGroup()
    {
        table.shiftOffset(-720.0F, 0.0F);
    }
}
