/*
 * Writes an RTF paragraph that draws only a top border, used as a horizontal rule. start adds
 * offsets from the attribute set to the metrics prepared by start(item) and moves the pending
 * spacing into the right metric. It then appends the border style, width and color, and ends with
 * a tiny line height and font size so the paragraph takes almost no vertical room.
 */
package com.syrenix.rtf;

import com.syrenix.option.settings.Attributes;

import java.awt.Color;

/**
 * A rule-paragraph generator.
 * 
 */

class BorderedLine extends RtfParagraph {
	/**
	 * Creates a new <code>BorderedLine</code> rendering target.
	 */
	BorderedLine(RtfWriter owner) {
		super(owner);
		parent = owner.paraStyles;
	}

	void start(ParagraphContext item, Attributes paragraph) {
		start(item);
		metrics.left += paragraph
				.getFloatAt(70254593);
		metrics.top += paragraph
				.getFloatAt(70254594);
		metrics.right = state.spacing;
		state.spacing = 0;
		metrics.bottom = paragraph
				.getFloatAt(70254596);

		if (paragraph.getBooleanAt(73400323)) {
			paragraphStyles.append("\\keepn");
		}
		// border type
		int code = paragraph.getIntAt(268435457);
		paragraphStyles.append("\\brdrt").append(RtfConstants.BORDER_STYLE_TAGS[code]);

		code = paragraph.hasValue(268435458) ? paragraph
				.getIntAt(268435458) : 30;
		paragraphStyles.append("\\brdrw").append(
				String.valueOf(code));

		Color color = paragraph.getColorAt(268435459);
		paragraphStyles.append("\\brdrcf")
				.append(context.colorIndex(color));

		paragraphStyles.append("\\sl14\\slmult1\\fs1");
	}
}
