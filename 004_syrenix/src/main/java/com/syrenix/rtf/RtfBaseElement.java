/*
 * Shared base for RTF elements: the constructor stores the writer and its generator options, start
 * binds a ParagraphContext and resets the three flags, and subclasses write their output in
 * render, which reads that context.
 */
package com.syrenix.rtf;

import com.syrenix.option.settings.DataBinding;
import com.syrenix.render.QueryContext;

abstract class RtfBaseElement extends DataBinding
{
    protected RtfGenerator generator;
	protected RtfWriter context;
    protected ParagraphContext state;
	
    protected boolean wrapped;
    protected boolean pending;
    protected boolean closed;
    
    RtfBaseElement(RtfWriter context)
	{     
		this.context = context;
		this.generator = context.options;		
	}
	
	protected void start(ParagraphContext plan)
	{
        state = plan;
		// Both flags begin true only when the paragraph context is top level.
		wrapped = pending = plan.isTopLevel();
		closed = false;
	}    
    
    protected abstract int render(QueryContext ctx);
    
    protected void onEnd() {} 
    
    protected void setPending(boolean pending) {
        this.pending = pending;    
    }
}
