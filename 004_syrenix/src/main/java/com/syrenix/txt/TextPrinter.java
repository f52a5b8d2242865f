/*
 * Holds the text writer's layout state (pending vertical spacing, indentation, and whether the
 * current line already has its indent) and writes through the QueryContext passed in. Callers
 * queue spacing with addPendingSpacing and emit it with flushPendingSpacing, adjust the indent,
 * call ensureIndent before text so each line is indented once, and call endLine to close the line.
 * writeMultiline re-indents after every newline, and escape maps typographic characters to ASCII
 * unless the encoding is Unicode.
 */
package com.syrenix.txt;

import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.QueryContext;
import com.syrenix.ui.StringUtils;

public final class TextPrinter extends ElementImageGenerator {

	/*
	 * Indentation and pending spacing are kept as widths: the indentation is
	 * written as one space per TAB_WIDTH units plus the indent level, the
	 * pending spacing as one empty line per LINE_UNIT units.
	 */

	private boolean passThrough = format.isUnicodeEncoding();
	float pendingSpacing;
	private float indentWidth;
	private int indentLevel;
	private boolean linePrefixed;

	public TextPrinter(final TextOutput output) {
		super(output);
	}

	@Override
	protected void reset() {
		super.reset();
		pendingSpacing = 0;
		indentWidth = 0;
		indentLevel = 0;
		linePrefixed = false;
	}

	String escape(final String text) {
		if (passThrough) {
			return text;
		}
		final int blen = text.length();
		final StringBuffer buf = new StringBuffer(blen + 10);

		for (int i = 0; i < blen; i++) {
			final char ch = text.charAt(i);

			switch (ch) {

			case '\u00A9':
				buf.append("(C)");
				break;
			case '\u00AE':
				buf.append("(R)");
				break;

			case '\u00A0':
				buf.append(' ');
				break;
			case '\u0085':
			case '\u2026':
				buf.append("...");
				break;

			case '\u0082':
			case '\u0091':
			case '\u0092':
			case '\u2018':
			case '\u2019':
			case '\u201A':
				buf.append('\'');
				break;
			case '\u0084':
			case '\u0093':
			case '\u0094':
			case '\u201C':
			case '\u201D':
			case '\u201E':
				buf.append('"');
				break;

			case '\u0095':
			case '\u2022':
				buf.append('*');
				break;
			case '\u0099':
			case '\u2122':
				buf.append("(TM)");
				break;

			default:
				buf.append(ch);
				break;
			}
		}
		return buf.toString();
	}

	void addPendingSpacing(final float height) {
		// Keeps the largest request, not the sum: requests of 5 then 12 leave 12.
		if (pendingSpacing < height) {
			pendingSpacing = height;
		}
	}

	void flushPendingSpacing(final QueryContext frame) {
		if (pendingSpacing > 0) {
			// With pendingSpacing 25, y is 2 and two line ends are requested. Values below
			// LINE_UNIT request none, but they are still cleared.
			int y = (int) (pendingSpacing / TextGenerator.LINE_UNIT);
			for (--y; y >= 0; --y) {
				frame.setNewLineIfNeeded(true);
			}
		}
		pendingSpacing = 0;
	}

	void adjustIndent(final float delta) {
		indentWidth += delta;
		if (indentWidth < 0) {
			indentWidth = 0;
		}
	}

	void adjustIndentLevel(final int delta) {
		indentLevel += delta;
		if (indentLevel < 0) {
			indentLevel = 0;
		}
	}

	private int indentColumns() {
		// indentWidth 20 and level 2 give 20 / 8 = 2 plus 2, so four spaces.
		return (int) (indentWidth / TextGenerator.TAB_WIDTH) + indentLevel;
	}

	private String indentString() {
		final int n = indentColumns();
		final StringBuffer buf = new StringBuffer(n);
		for (int i = n - 1; i >= 0; --i) {
			buf.append(' ');
		}
		return buf.toString();
	}

	void writeIndent(final QueryContext frame) {
		frame.writeText(indentString());
		linePrefixed = true;
	}

	void ensureIndent(final QueryContext frame) {
		if (!linePrefixed) {
			writeIndent(frame);
		}
	}

	void endLine(final QueryContext frame) {
		// Only an indented line is ended, so calls after the first do nothing until text is
		// indented again.
		if (linePrefixed) {
			frame.setNewLineIfNeeded(true);
			linePrefixed = false;
		}
	}

	void writeMultiline(final QueryContext frame, final String text) {
		String indent = null;
		int left, right;

		// Each newline becomes a line end followed by the current indent, so continuation lines
		// line up with the first. The indent string is built once per call.
		for (left = 0; (right = text.indexOf('\n', left)) >= 0; left = right + 1) {
			frame.writeText(text.substring(left, right));
			frame.setNewLineIfNeeded(true);
			if (indent == null) {
				indent = indentString();
			}
			frame.writeText(indent);
		}
		frame.writeText(text.substring(left));
	}

	void writeRule(final QueryContext frame) {
		final int indentSize = indentColumns();
		// With four indent columns the rule is four spaces and 76 dashes. At 80 or more columns
		// only a line end is requested.
		if (indentSize < TextGenerator.LINE_WIDTH) {
			final StringBuffer buf = new StringBuffer(TextGenerator.LINE_WIDTH);
			buf.append(indentString());
			buf.append(StringUtils.repeat('-', TextGenerator.LINE_WIDTH
					- indentSize));

			frame.writeLine(buf.toString());
		} else {
			frame.setNewLineIfNeeded(true);
		}
	}
}
