/*
 * Writes generated text to either a print writer or a string buffer, as chosen by the constructor,
 * and counts the characters written. In writer mode, carriage returns are removed and each newline
 * becomes a println. atLineStart records whether the last output ended a line, so ensureLineStart
 * and ensureLineBreak add a break only when one is needed.
 */
package com.syrenix.generator.core;

import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;

public final class TextOutput {

	private PrintWriter writer = null;
	private StringBuffer buffer = null;
	long charCount = 0;
	private boolean atLineStart = false;

	public TextOutput(PrintWriter wr) {
		writer = wr;
	}

	public TextOutput(StringBuffer buf) {
		buffer = buf;
	}

	public PrintWriter getWriter() {
		return writer;
	}

	public long getCharCount() {
		return charCount;
	}

	public void write(String line) {
		String text;
		if (buffer != null) {
			buffer.append(line);
			charCount += line.length();
		} else {
			// charCount counts each line break as one character, whatever separator println
			// actually writes, so "a\r\nb" adds 3.
			text = StringUtils.removeChar(line, '\r');
			charCount += text.length();
			int eolIndex;
			int start = 0;
			while ((eolIndex = text.indexOf('\n', start)) >= 0) {
				writer.println(text.substring(start, eolIndex));
				start = eolIndex + 1;
			}
			writer.print(text.substring(start));
			atLineStart = false;
		}
	}

	public void writeLine(String line) {
		String text;
		if (buffer != null) {
			buffer.append(line);
			charCount += line.length();
		} else {
			text = StringUtils.removeChar(line, '\r');
			charCount += text.length() + 1;
			int eolIndex;
			int start = 0;
			while ((eolIndex = text.indexOf('\n', start)) >= 0) {
				writer.println(text.substring(start, eolIndex));
				start = eolIndex + 1;
			}
			writer.println(text.substring(start));
			atLineStart = true;
		}
	}

	public void ensureLineStart() {
		// Buffer mode never tracks line starts, so both ensure methods do nothing there.
		if (writer != null && !atLineStart) {
			writer.println();
			++charCount;
			atLineStart = true;
		}
	}

	public void ensureLineBreak(boolean twice) {
		if (writer != null) {
			// With twice set, a break is written even at a line start, which leaves an empty line.
			if (twice || !atLineStart) {
				writer.println();
				++charCount;
				atLineStart = true;
			}
		}
	}
}
