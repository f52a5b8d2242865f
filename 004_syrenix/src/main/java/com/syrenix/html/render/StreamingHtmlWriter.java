package com.syrenix.html.render;

import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.render.ElementImageGenerator;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.LayoutNode;
import com.syrenix.render.Target;
import com.syrenix.ui.StringUtils;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Feeds HTML fragments through a pipe to a helper thread, which parses them with Swing's
 * {@code ParserDelegator} and passes the parse events to this callback. Commands are written into
 * the pipe as marker tags and handed back to the subclass when the parser reports them.
 */
public abstract class StreamingHtmlWriter extends HTMLEditorKit.ParserCallback {
	private ParserDelegator parser;
	private PipedWriter pipeWriter = null;
	private PipedReader pipeReader = null;
	private Thread worker = null;

	AbstractElementGenerator context;
	ElementImageGenerator settings;

	/**
	 * {@code true} if newlines in the text are not replaced with line-break markers.
	 */
	boolean plainMode;

	/**
	 * Reset to 0 by {@code start} and returned by {@code stop}.
	 */
	int writtenCount;

	/**
	 * {@code true} if text was written to the pipe since the parser last caught up with it.
	 */
	private boolean pendingFlush;

	/*
	 * Commands written to the pipe as marker tags, keyed by their tag name. The line-break marker
	 * stays registered until the writer is stopped.
	 */
	private HashMap tagHandlers = new HashMap();
	private PseudoTag activeTag = null;

	/**
	 * Lexical state of the text written to the pipe, used to place markers only outside tags and
	 * quoted attribute values.
	 */
	private boolean inTag, inQuotedAttr;
	private char lastChar;

	public StreamingHtmlWriter() {
		parser = new ParserDelegator();
	}

	public void start(AbstractElementGenerator context, boolean plainMode) {
		this.context = context;
		this.settings = context.getMetrics();
		this.plainMode = plainMode;
		writtenCount = 0;
		pendingFlush = false;
		resetState();
		onStart();

		try {
			pipeWriter = new PipedWriter();
			// The writing thread waiting in awaitFlush or endBlock is woken only from this
			// read(char[]) overload, when a read finds no data ready, which means the parser has
			// consumed everything written so far.
			pipeReader = new PipedReader(pipeWriter) {
				public int read(char[] buffer) throws IOException {
					// wake up the writing thread once the parser has consumed all written data:
					if (!ready()) {
						// Locks the outer instance because that is the monitor the writing thread
						// waits on.
						synchronized (StreamingHtmlWriter.this) {
							StreamingHtmlWriter.this.notify();
						}
					}
					return super.read(buffer);
				}
			};
		} catch (IOException e) {
		}

		worker = new Thread(new Runnable() {
			public void run() {
				try {
					// Runs until the pipe is closed in stop; the true argument makes the parser
					// ignore any charset declaration in the stream.
					parser.parse(pipeReader, StreamingHtmlWriter.this, true);
					pipeReader.close();
					pipeReader = null;
				} catch (IOException ioe) {
				}
			}
		});

		worker.start();
	}

	/**
	 * Closes the pipe and waits until the helper thread has finished parsing.
	 */
	public int stop() {
		try {
			pipeWriter.flush();
			pipeWriter.close();
			pipeWriter = null;
		} catch (IOException ioe) {
		}

		// join is repeated after an interrupt, so stop returns, and onFinish runs, only once the
		// parser thread has delivered its last callback.
		while (worker.isAlive()) {
			try {
				worker.join();
			} catch (InterruptedException ie) {
			}
		}

		worker = null;

		onFinish();
		context = null;
		settings = null;
		tagHandlers.clear();
		activeTag = null;
		return writtenCount;
	}

	/**
	 * If text was written since the last flush and the written data does not end inside a tag,
	 * writes flush markers and waits until the parser has consumed the pipe.
	 */
	public void awaitFlush() {
		// A trailing '<' may become a tag with the next write, so markers are appended only when
		// the data ends outside any tag.
		if (pendingFlush && !inTag && lastChar != '<') {
			synchronized (this) {
				try {
					writeChecked("<f><f>");
					pipeWriter.flush();
					// wait releases the monitor so the reader can notify; an interrupt ends the
					// wait the same way, and the state is reset regardless.
					wait();
				} catch (IOException e) {
				} catch (InterruptedException ie) {
				}

				pendingFlush = false;
				resetState();
			}
		}
	}

	// METHODS MAKING UP COMMAND PIPELINE:

	/**
	 * Writes text to the pipe. Flag 4 replaces newlines with the line-break marker unless in plain
	 * mode; flag 2 encloses the text between commands 1 and 2.
	 */
	public int writeText(String text, int breaksMode) {
		if (text.length() == 0) {
			return 0;
		}

		if ((breaksMode & 4) != 0 && !plainMode) {
			if (activeTag == null) {
				activeTag = new PseudoTag(0, null);
				synchronized (tagHandlers) {
					tagHandlers.put(activeTag.getName(), activeTag);
				}
			}

			// Every newline becomes the same marker; activeTag is never removed by takeTagHandler,
			// so one entry serves all breaks until stop.
			text = StringUtils.replaceChar(text, '\n', activeTag.toString());
		}

		// Command markers inside a quoted attribute value would become part of that value, so the
		// text is written bare there.
		if ((breaksMode & 2) != 0 && !inQuotedAttr) {
			writeCommand(1, null);
			writeQuietly(text);
			writeCommand(2, null);
		} else {
			writeQuietly(text);
			// Only bare text needs tracking; writeCommand resets the state after each marker
			// because a marker ends outside any tag.
			trackState(text);
		}

		pendingFlush = true;
		// Returns 3 if the text has non-blank content, 1 if it is only whitespace.
		return StringUtils.isNotBlank(text) ? 3 : 1;
	}

	public int writeBreak() {
		// Skipped inside a quoted attribute value, where a tag would become part of the value.
		if (inQuotedAttr) {
			return 0;
		}

		writeQuietly("<br>");
		pendingFlush = true;
		resetState();

		return 3;
	}

	public void startBlock(Target[] stack, boolean hidden) {
		if (inQuotedAttr) {
			return;
		}

		writeCommand(3, new Object[] {
				stack, hidden ? Boolean.TRUE : Boolean.FALSE});
	}

	/**
	 * Writes the block end command and, if text is pending, waits until the parser has consumed
	 * the pipe.
	 */
	public void endBlock(Target[] rendered) {
		if (inQuotedAttr) {
			return;
		}

		writeCommand(4, new Object[] {rendered});

		if (pendingFlush) {
			synchronized (this) {
				try {
					// One marker after the block end; the wait then holds until the parser has
					// drained the pipe.
					writeChecked("<f>");
					pipeWriter.flush();
					wait();
				} catch (IOException e) {
				} catch (InterruptedException ie) {
				}

				pendingFlush = false;
			}
		}
	}

	public void writeCell(LayoutNode element, GeneratorTarget[] newCells) {
		if (inQuotedAttr) {
			return;
		}

		writeCommand(5, new Object[] {element, newCells});
	}

	public void writeRow(LayoutNode element, GeneratorTarget[] newCells) {
		if (inQuotedAttr) {
			return;
		}

		writeCommand(6, new Object[] {element, newCells});
	}

	/**
	 * Resets the lexical state tracked by {@code trackState}.
	 */
	private void resetState() {
		inTag = false;
		inQuotedAttr = false;
		lastChar = 0;
	}

	/**
	 * Tracks whether the written text ends inside a tag or a quoted attribute value.
	 */
	private void trackState(String text) {
		for (int i = 0, length = text.length(); i < length; i++) {
			char c = text.charAt(i);

			if (inQuotedAttr) {
				if (c == '"') {
					inQuotedAttr = false;
				}
			} else if (lastChar == '<') {
				// a tag starts only if a letter or '/' follows '<'
				inTag = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '/';
			} else if (inTag) {
				switch (c) {
				case '"':
					inQuotedAttr = true;
					break;
				case '>':
					inTag = false;
					break;
				}
			}

			lastChar = c;
		}
	}

	// METHODS TO OVERRIDE IN SUBCLASS:

	/**
	 * Called by {@code start} before the pipe is opened.
	 */
	protected void onStart() {
	}

	/**
	 * Called by {@code stop} after the helper thread has finished.
	 */
	protected void onFinish() {
	}

	// HELPER METHODS

	private void writeChecked(String text) throws IOException {
		pipeWriter.write(text.toCharArray(), 0, text.length());
	}

	private void writeQuietly(String text) {
		try {
			pipeWriter.write(text.toCharArray(), 0, text.length());
		} catch (IOException ioe) {
		}
	}

	private void writeCommand(int op, Object[] args) {
		// Each command gets a fresh entry keyed by its marker tag name, which the parser callback
		// later looks up and removes.
		PseudoTag entry = new PseudoTag(op, args);
		synchronized (tagHandlers) {
			tagHandlers.put(entry.getName(), entry);
		}
		writeQuietly(entry.toString());
		resetState();
	}

	// these methods needs to be accessible to the subclass

	PseudoTag takeTagHandler(HTML.Tag tag) {
		String tagString = tag.toString();
		synchronized (tagHandlers) {
		PseudoTag entry = (PseudoTag) tagHandlers.get(tagString);

		// The line-break entry is kept so that later newline markers still resolve.
		if (entry != null && entry != activeTag) {
			tagHandlers.remove(tagString);
		}

		return entry;
		}
	}

	boolean isPendingTag(HTML.Tag tag) {
		return activeTag != null && tag.toString().equals(activeTag.getName());
	}

	// METHODS OF PARSERCALLBACK TO OVERRIDE IN SUBCLASS:

	public void handleText(char[] data, int offset) {
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet, int offset) {
	}

	public void handleEndTag(HTML.Tag tag, int offset) {
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet, int offset) {
	}
}
