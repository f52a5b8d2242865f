package com.syrenix.rtf;

import com.syrenix.render.QueryContext;

/**
 * A minimal-height spacer paragraph.
 * 
 */

class LineSpacedRun extends RtfParagraph {

	LineSpacedRun(RtfContext owner) {
		super(owner);
		this.owner = owner.lineRunPool;
	}

	void begin(RtfWriter item, int paddings, boolean last) {
		startParagraph(item);
		// A tiny line spacing and half-point font keep the spacer paragraph near zero height.
		propertyBuffer.append("\\sl14\\slmult1\\fs1");
		indents.top = paddings;
		exact = last;
	}

	@Override
	protected int writeTo(QueryContext s) {
		if (cell != null) {
			// Pending space is moved into the top indent and reset, so it applies only once.
			indents.top += (float) state.pendingSpace;
			state.pendingSpace = 0;
			if (noParagraphMark) {
				indents.top += (float) state.extraSpace;
			}
			cell.addChild(this);
		} else {
			s.write(toString());
			// Written directly, so it is released now. Inside a cell, the cell releases it on
			// flush.
			release();
		}
		return 0;
	}
}
