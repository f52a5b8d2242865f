package com.syrenix.txt;

import com.syrenix.engine.StringUtil;
import com.syrenix.generator.ElementImageWriter;
import com.syrenix.generator.GeneratorContext;

/**
 * The facility that writes characters and controls indentation, vertical
 * spacing and line breaks.
 * 
 */
public final class TextWriter extends ElementImageWriter {

	static final int UNIT_WIDTH = 8;
	static final int LINE_HEIGHT = 10;
	static final int RULE_WIDTH = 80;

	/* When set, text is written without character substitution. */
	private boolean rawText = owner.getPending();

	/* Pending vertical space to be flushed. */
	float pendingSpace;

	/* Accumulated indentation. */
	private float indentWidth;

	/* How many indentation characters to apply in addition to 'indent'. */
	private int indentChars;

	/* Whether the indentation characters were written at the beginning of the line. */
	private boolean indentWritten;

	/* Constructs the writer. */
	public TextWriter(TextPart generator) {
		super(generator);
	}

	protected void reset() {
		super.reset();
		pendingSpace = 0;
		indentWidth = 0;
		indentChars = 0;
		indentWritten = false;
	}

	/*
	 * Replaces typographic characters in the specified text with their ASCII
	 * equivalents.
	 */
	String escapeText(String text) {
		if (rawText) {
			return text;
		}
		int length = text.length();
		// Ten extra slots absorb a few multi-character replacements such as "(TM)" before the
		// buffer has to grow.
		StringBuffer buffer = new StringBuffer(length + 10);

		char ch;
		for (int i = 0; i < length; i++) {
			switch (ch = text.charAt(i)) {
			// The values 128 to 159 are the Windows-1252 positions of the same punctuation as
			// their Unicode counterparts, so both forms map to one ASCII result.
			case 145:
			case 146:
			case 8216:
			case 8217:
			case 130:
			case 8218:
				buffer.append('\'');
				break;
			case 147:
			case 148:
			case 8220:
			case 8221:
			case 132:
			case 8222:
				buffer.append('"');
				break;
			case '\u0095':
			case '\u2022':
				buffer.append('*');
				break;
			case '\u00AE':
				buffer.append("(R)");
				break;
			case '\u00A9':
				buffer.append("(C)");
				break;
			case '\u0085':
			case '\u2026':
				buffer.append("...");
				break;
			case '\u0099':
			case '\u2122':
				buffer.append("(TM)");
				break;
			case '\u00a0':
				buffer.append(' ');
				break;
			default:
				buffer.append(ch);
				break;
			}
		}
		return buffer.toString();
	}

	/*
	 * Reserve vertical space between paragraphs. The real space will be
	 * written only when the first line of the next paragraph comes.
	 */
	void reserveSpace(float spaceBefore) {
		// Keeps the largest request instead of summing, so the space after one paragraph and the
		// space before the next overlap: 12 then 6 leaves 12.
		if (pendingSpace < spaceBefore) {
			pendingSpace = spaceBefore;
		}
	}

	/* Writes the pending vertical space to the output file. */
	void flushSpace(GeneratorContext context) {
		if (pendingSpace > 0) {
			// One line break per full LINE_HEIGHT, with the remainder dropped. So 25 gives 2
			// breaks and anything under 10 gives none, yet the pending value is still cleared.
			int target = (int) (pendingSpace / LINE_HEIGHT);
			while (--target >= 0) {
				context.setPrettyPrint(true);
			}
		}
		pendingSpace = 0;
	}

	/* Adjusts the indentation. */
	void adjustIndent(float dx) {
		indentWidth += dx;
		// Clamped at zero, so a decrease past zero is lost and a later matching increase leaves
		// more indentation than before.
		if (indentWidth < 0) {
			indentWidth = 0;
		}
	}

	/* Adjusts the list indentation. */
	void adjustIndentChars(int chars) {
		indentChars += chars;
		if (indentChars < 0) {
			indentChars = 0;
		}
	}

	/*
	 * Returns the indentation in characters. Calculated as the 'float'
	 * indentation divided by the unit character width plus the list
	 * indentation.
	 */
	private int totalIndent() {
		// Example: indentWidth 20 and indentChars 6 give 20 / 8 = 2 plus 6, that is 8 spaces.
		return (int) (indentWidth / UNIT_WIDTH) + indentChars;
	}

	/* Returns the string that is intended for indenting. */
	private String indentString() {
		int length = totalIndent();
		StringBuffer ret = new StringBuffer(length);
		while (--length >= 0) {
			ret.append(' ');
		}
		return ret.toString();
	}

	/*
	 * Ends the current line and writes the indentation of the next one. Sets
	 * the 'indentWritten' flag.
	 */
	void writeIndent(GeneratorContext context) {
		// newLine breaks only if the current line already carries an indent, so a fresh line gets
		// no blank line before it.
		newLine(context);
		context.writeText(indentString());
		indentWritten = true;
	}

	/*
	 * Writes the indentation characters if they have not been written so far.
	 */
	void ensureIndent(GeneratorContext context) {
		if (!indentWritten) {
			writeIndent(context);
		}
	}

	/*
	 * Ends the current line if its indentation has been written.
	 */
	void newLine(GeneratorContext context) {
		if (indentWritten) {
			context.setPrettyPrint(true);
			indentWritten = false;
		}
	}

	/*
	 * Writes text that may contain line breaks, adding indenting characters
	 * after each of them.
	 */
	void writeLines(GeneratorContext context, String text) {
		int pos;
		int offset = 0;
		String indent = null;
		// Only the lines after a '\n' get the indent, which is computed once per call;
		// indentWritten is left unchanged.
		while ((pos = text.indexOf('\n', offset)) >= 0) {
			context.writeText(text.substring(offset, pos));
			context.setPrettyPrint(true);
			if (indent == null) {
				indent = indentString();
			}
			context.writeText(indent);
			offset = pos + 1;
		}
		context.writeText(text.substring(offset));
	}

	/* Writes a horizontal rule. */
	void writeRule(GeneratorContext context) {
		int indent = totalIndent();
		// The rule always ends at column RULE_WIDTH, so an indent of 16 leaves 64 dashes. At 80 or
		// more, only a line end is written.
		if (indent < RULE_WIDTH) {
			StringBuffer buffer = new StringBuffer(RULE_WIDTH);
			buffer.append(indentString());
			buffer.append(StringUtil.repeat('-', RULE_WIDTH - indent));
			context.writeRaw(buffer.toString());
		} else {
			context.setPrettyPrint(true);
		}
	}
}
