package com.syrenix.rtf;

import com.syrenix.a.settings.Attributes;

import java.awt.Color;

/**
 * A rule-paragraph generator.
 * 
 */

class BorderedLine extends RtfParagraph {
	/**
	 * Creates a new <code>BorderedLine</code> rendering target.
	 */
	BorderedLine(RtfContext owner) {
		super(owner);
		this.owner = owner.borderLinePool;
	}

	void start(RtfWriter item, Attributes paragraph) {
		startParagraph(item);
		indents.left += paragraph
				.getFloatAt(70254593);
		indents.right += paragraph
				.getFloatAt(70254594);
		// Pending indent becomes the top spacing and is reset, so it is applied only once.
		indents.top = state.pendingIndent;
		state.pendingIndent = 0;
		indents.bottom = paragraph
				.getFloatAt(70254596);

		if (paragraph.getBooleanAt(73400323)) {
			propertyBuffer.append("\\keepn");
		}
		// border type
		int code = paragraph.getIntAt(268435457);
		// The style code indexes BORDER_STYLES and must be within its range.
		propertyBuffer.append("\\brdrt").append(RtfTables.BORDER_STYLES[code]);

		code = paragraph.hasValue(268435458) ? paragraph
				.getIntAt(268435458) : 30;
		propertyBuffer.append("\\brdrw").append(
				String.valueOf(code));

		Color color = paragraph.getColorAt(268435459);
		propertyBuffer.append("\\brdrcf")
				.append(context.colorIndex(color));

		// Minimal line height and font size leave only the border visible.
		propertyBuffer.append("\\sl14\\slmult1\\fs1");
	}
}
