package com.syrenix.txt;

import com.syrenix.ui.StringUtils;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.QueryContext;

/**
 * Tracks pending vertical space, a block indent in twips and an inline indent in characters.
 * indentWritten records whether the current line has been started.
 */
public final class TxtWriter extends ElementImageGenerator {
	private boolean passThrough = this.settings.passThroughEnabled();
	float pendingSpace;
	private float indentTwips;
	private int indentChars;
	private boolean indentWritten;
	
	public TxtWriter(TxtWriterContext cx) {
		super(cx);
	}
	
	@Override
	protected void reset() {
		super.reset();
		pendingSpace = 0;
		indentTwips = 0;
		indentChars = 0;
		indentWritten = false;
	}
	
	/* Replaces typographic characters with plain ASCII equivalents,
	 * unless pass-through mode is enabled */
	
	String escapeText(String text) {
		// Pass through everything if we can
		if (passThrough) return text;
		int len = text.length();
		
		StringBuffer buf = new StringBuffer(len + 10); // A little growth room
		for (int xx = 0; xx < len; xx++) {
			char c = text.charAt(xx);
			// Each mark is matched at its Unicode code point and also at its Windows-1252 position
			// in the 128 to 159 range.
			switch (c) {				
				case 160: // NBSP
					buf.append(' ');
					break;
				
				case 133:
				case 8230: // ellipsis
					buf.append("...");
					break;
				
				case 130:
				case 145:
				case 146:
				case 8216:
				case 8217: // reversed/normal quote
				case 8218:
					buf.append('\'');
					break;
				
				case 132:
				case 147:
				case 148:
				case 8220:
				case 8221: // double-quotes
				case 8222:
					buf.append('"');
					break;
				
				case 149:
				case 8226: // Bullet
					buf.append('*');
					break;
				
				case 169: // Copyright
					buf.append("(C)");
					break;
				
				case 153:
				case 8482: // Trademark
					buf.append("(TM)");
					break;
				
				case 174: // Registered
					buf.append("(R)");
					break;
				
				default: // Everything else just gets copied
					buf.append(c);
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Raises the pending vertical space to at least the specified amount
	 */
	
	void addPendingSpace(float points) {
		// Use the largest, not the sum
		if (pendingSpace < points) pendingSpace = points;
	}
	
	/**
	 * Flush pending space as blank lines and clear it
	 */
	
	void flushPendingSpace(QueryContext out) {
		if (pendingSpace > 0) {
			// For example, 25 points of pending space with LINE_HEIGHT 10 gives 2 blank lines.
			// Anything under 10 gives none.
			int lines = (int)(pendingSpace / TxtGenerator.LINE_HEIGHT);
			while (--lines >= 0)
				out.setNewLineIfNeeded(true);
		}
		// Cleared even when no line was written, so space below one line height is dropped.
		pendingSpace = 0;
	}

	/**
	 * Increase or decrease the block indent by the specified amount,
	 * never going below zero
	 */
	
	void addIndentTwips(float twips) {
		indentTwips += twips;
		if (indentTwips < 0) indentTwips = 0;
	}
	
	/**
	 * Adjusts the indent by the specified number of character
	 * positions. Used for inline indents to accommodate bullets
	 * and numbered list items
	 */
	
	void addIndentChars(int indentDelta) {
		indentChars += indentDelta;
		if (indentChars < 0) indentChars = 0;
	}
	
	private int totalIndentChars() {
		// The fraction is truncated. For example, 40 twips and 2 inline characters give 40 / 8 + 2
		// = 7 spaces.
		return (int)(indentTwips / TxtGenerator.TAB_WIDTH) + indentChars;
	}
	
	private String indentString() {
		int i = totalIndentChars();
		StringBuffer buf = new StringBuffer(i);
		while (--i >= 0) buf.append(' ');
		return buf.toString();
	}
	
	/**
	 * Writes the indent and marks the current line as started;
	 * the line is terminated later by endLine
	 */
	
	void writeIndent(QueryContext out) {
		out.writeText(indentString());
		indentWritten = true;
	}
	
	void ensureIndent(QueryContext out) {
		if (!indentWritten) writeIndent(out);
	}
	
	void endLine(QueryContext out) {
		// Does nothing on a line that was never started, so repeated calls add no blank lines.
		if (indentWritten) {
			out.setNewLineIfNeeded(true);
			indentWritten = false;
		}
	}
	
	/** Writes the text, indenting every line after a line feed */
	void writeLines(QueryContext out, String text) {
		String indent = null;
		int xx = 0;
		int breakAt;
		while ((breakAt = text.indexOf('\n', xx)) >= 0) {
			out.writeText(text.substring(xx, breakAt));
			out.setNewLineIfNeeded(true);
			
			// The indent is built once, and only when a line feed occurs. The first line is not
			// indented here, so the caller must already have written it.
			if (indent == null) indent = indentString();
			out.writeText(indent);
			
			xx = breakAt + 1;
		}
		out.writeText(text.substring(xx));
	}
	
	/** Writes a dashed rule up to the line width, or just a line break when the indent leaves no room */
	void writeRule(QueryContext out) {
		int i = totalIndentChars();
		// For example, an indent of 10 gives 10 spaces and 70 dashes, 80 characters in all.
		if (i < TxtGenerator.LINE_WIDTH) {
			StringBuffer buf = new StringBuffer(TxtGenerator.LINE_WIDTH);
			buf.append(indentString());
			buf.append(StringUtils.repeat('-', TxtGenerator.LINE_WIDTH - i));
			out.writeLine(buf.toString());
		} else {
			out.setNewLineIfNeeded(true);
		}
	}
}
