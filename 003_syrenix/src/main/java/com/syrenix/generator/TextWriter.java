package com.syrenix.generator;

import com.syrenix.ui.StringUtils;

import java.io.PrintWriter;

/**
 * Text Writer. This class encapsulates the output operations to either
 * a PrintWriter or a StringBuffer
 */
public final class TextWriter {
	
	private PrintWriter writer = null;
	private StringBuffer sb = null;

	// number of characters written
	long charCount = 0;
	
	// line state (true when the last output ended a line)
	boolean needNewLine = false;
	
	public TextWriter(PrintWriter writer) {
		this.writer = writer;
	}
	
	public TextWriter(StringBuffer sb) {
		this.sb = sb;
	}
	
	/**
	 * Set a new PrintWriter as output of TextWriter buffer 
	 */
	public void setWriter(PrintWriter newWriter) {
		// Switching to a writer drops the StringBuffer for good and restarts the character count
		// and line state.
		writer = newWriter;
		sb = null;
		charCount = 0;
		needNewLine = false;
	}

	/**
	 * Get the PrintWriter associated to TextWriter buffer 
	 */
	public PrintWriter getWriter() {
		return writer;
	}

	/**
	 * Get the number of characters written to this TextWriter
	 */
	public long getCharCount() {
		return charCount;
	}
	
	/**
	 * Write a string to TextWriter buffer
	 */
	public void print(final String s) {
		if (sb != null) {
			sb.append(s);
			charCount += s.length();
		} else {
			// Remove occurences of '\r' (Carriage return)
			String text = StringUtils.removeChar(s, '\r');
			charCount += text.length();
			
			int start = 0, eolIndex;
			while ((eolIndex = text.indexOf('\n', start)) >= 0) {
				writer.println(text.substring(start, eolIndex));
				start = eolIndex + 1;
			}
			writer.print(text.substring(start));
			// The line is left open, so the next newLine() call will end it.
			needNewLine = false;
		}
	}
	
	/**
	 * Write a string to TextWriter buffer and goes to newline
	 */
	public void println(final String s) {
		if (sb != null) {
			sb.append(s);
			sb.append('\n');
			charCount += s.length() + 1;
		} else {
			// Remove occurences of '\r' (Carriage return)
			String text = StringUtils.removeChar(s, '\r');
			charCount += text.length() + 1;
	
			int start = 0, eolIndex;
			while ((eolIndex = text.indexOf('\n', start)) >= 0) {
				writer.println(text.substring(start, eolIndex));
				start = eolIndex + 1;
			}
			writer.println(text.substring(start));
			needNewLine = true;
		}
	}
	
	/**
	 * Print a new line 
	 */
	public void newLine() {
		if (sb != null) {
			sb.append('\n');
			charCount++;
		} else if (writer != null) {
			// Suppresses a second line break in a row; newLine(true) forces an empty line. The
			// StringBuffer branch always appends.
			if (!needNewLine) {
				writer.println();
				charCount++;
				needNewLine = true;
			}
		}
	}
	
	/**
	 * Print a new line
	 * @param force flag to specify if an empty line shall be generated
	 */
	public void newLine(boolean force) {
		if (sb != null) {
			sb.append('\n');
			charCount++;
		} else if (writer != null) {
			if (force || !needNewLine) {
				writer.println();
				charCount++;
				needNewLine = true;
			}
		}
	}
}
