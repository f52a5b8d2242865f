/*
 * Builds a spacer paragraph of minimal height whose right metric carries padding. Inside a table
 * cell the paragraph is queued on the cell; otherwise it is written straight to the output and
 * ended.
 */
package com.syrenix.rtf;

import com.syrenix.render.QueryContext;

/**
 * A minimal-height spacer paragraph.
 * 
 */

class LineSpacedRun extends RtfParagraph {

	LineSpacedRun(RtfWriter owner) {
		super(owner);
		parent = owner.tableStyles;
	}

	void begin(ParagraphContext item, int paddings, boolean last) {
		start(item);
		paragraphStyles.append("\\sl14\\slmult1\\fs1");
		metrics.right = paddings;
		pending = last;
	}

	@Override
	protected int render(QueryContext s) {
		if (cell != null) {
			// Pending indent is moved into the right metric and cleared so it counts only once.
			// Block width is added as well when no paragraph end follows.
			metrics.right += (float) state.indentLevel;
			state.indentLevel = 0;
			if (noParagraphEnd) {
				metrics.right += (float) state.blockWidth;
			}
			cell.addBlock(this);
		} else {
			s.writeText(toString());
			onEnd();
		}
		return 0;
	}
}
