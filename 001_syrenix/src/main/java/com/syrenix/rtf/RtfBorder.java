package com.syrenix.rtf;

import com.syrenix.template.StyleConstants;
import com.syrenix.settings.TypedSettings;

import java.awt.Color;

/**
 * Builds RTF border control words. A shared instance is reused while writing.
 */
final class RtfBorder {
	/**
	 * Shared, mutable instance: each load discards the previous text, so callers read it before
	 * loading again.
	 */
	static RtfBorder instance = new RtfBorder();

	private StringBuffer text;
	private int style;
	private int width;

	int borderWidth;

	RtfBorder() {
		text = new StringBuffer();
	}

	/**
	 * Initializes this instance with values from the specified border specification.
	 */
	void loadBorder(RtfStyleWriter document, int styleId, TypedSettings props) {
		reset();
		// Sub-ids are ORed into the group id: 1 gives the style, 2 the width index and 3 the
		// color.
		style = props.getInt(styleId | 1);

		appendBorder(
			document,
			styleId,
			props
		);
	}

	/**
	 * Initializes this instance with values from the specified border specification.
	 * If no border style is set but spacing is requested, a thin border in the
	 * default color is generated instead (or no spacing if there is no default color).
	 */
	void loadBorderWithColor(RtfStyleWriter document, int side, TypedSettings settings, int width, Color defaultColor) {
		reset();
		int styleId = StyleConstants.parBorderGroupIds[side];

		style = settings.getInt(styleId | 1);

		if (style == 0 && width > 0) {
			if (defaultColor != null) {
				style = 1;
				text.append(RtfConstants.BORDER_STYLE_TAGS[style]);

				// The synthetic border takes the first width entry, and its width is subtracted
				// from the spacing so the total stays at the requested width.
				borderWidth = RtfConstants.INDENT_STEPS[0];
				text.append("\\brdrw").append(String.valueOf(borderWidth));
				this.width += borderWidth;

				width -= borderWidth;

				text.append("\\brdrcf").append(document.colorIndex(defaultColor));
			} else {
				// With no default color the spacing is dropped as well.
				width = 0;
			}
		} else {
			appendBorder(
				document,
				styleId,
				settings
			);
		}

		if (width > 0) {
			// Spacing is capped at 620, so a remaining width of 700 writes \brsp620.
			if (width > 620) {
				width = 620;
			}
			text.append("\\brsp").append(String.valueOf(width));
			this.width += width;
		}
	}

	private void appendBorder(RtfStyleWriter document, int styleId, TypedSettings props) {
		text.append(RtfConstants.BORDER_STYLE_TAGS[style]);
		if (style != 0) {
			borderWidth = RtfConstants.INDENT_STEPS[props.getInt(styleId | 2)];
			text.append("\\brdrw").append(String.valueOf(borderWidth));
			// Style 2 counts three times the line width, e.g. 15 becomes 45; widthOf uses the same
			// rule.
			width += style == 2 ? borderWidth * 3 : borderWidth;

			Color color = props.getColor(styleId | 3);
			text.append("\\brdrcf").append(document.colorIndex(color));
		}
	}

	void reset() {
		text.setLength(0);
		width = 0;
		borderWidth = 0;
	}

	public String toString() {
		return text.toString();
	}

	public boolean equals(Object obj) {
		// Compares generated text, so any object with the same toString matches.
		return text.toString().equals(obj.toString());
	}

	boolean equalsAll(RtfBorder[] borders) {
		// An empty array yields true.
		int i = borders.length;
		while (--i >= 0) {
			if (!this.equals(borders[i])) {
				return false;
			}
		}
		return true;
	}

	boolean isNone() {
		return style == 0;
	}

	int getWidth() {
		return width;
	}

	String withPrefix(String prefix) {
		return new StringBuffer().append(prefix)
			.append(text.toString())
			.toString();
	}

	/**
	 * Returns the width of the border with the specified id.
	 */
	static int widthOf(int styleId, TypedSettings props) {
		int style = props.getInt(styleId | 1);

		int width = 0;
		if (style != 0) {
			width = RtfConstants.INDENT_STEPS[props.getInt(styleId | 2)];
			width = style == 2 ? width * 3 : width;
		}

		return width;
	}

	static void resetAll(RtfBorder[] borders) {
		if (borders != null) {
			int i = borders.length;
			while (--i >= 0) {
				borders[i].reset();
			}
		}
	}
}
