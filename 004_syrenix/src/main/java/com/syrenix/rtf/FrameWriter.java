/*
 * Forwards group events from the layout engine to the writer's shared ParagraphContext. It passes
 * the current frame along with sizes read from the node's own attributes.
 */
package com.syrenix.rtf;

import com.syrenix.render.GroupLayoutNode;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.QueryContext;

/**
 *  RTF frame block handler.
 *
 */

public final class FrameWriter extends GroupLayoutNode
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

    public FrameWriter(RtfGenerator o)
    {
        super(o);
    }

    protected void attach(QueryContext c, LayoutNode p)
    {
        // ctx and table are set only here, so attach must run before any group call.
        super.attach(c, p);
        ctx = (RtfWriter)metrics;
        table = ctx.state;
    }

    public void beginGroup()
    {
        table.beginGroup(frame, this);
    }

    public void endGroup()
    {
        table.endGroup(frame);
    }

    public void pauseGroup()
    {
        // The frame is marked pending before the floor is raised from the attribute value.
        table.markPending(frame);
        table.raiseFloor(getIntAt(168820737));
    }

    public void resumeGroup()
    {
        table.updateMinWidth(getIntAt(168820738));
    }
}
