package com.syrenix.xml.xmlspy;

import java.io.IOException;
import java.io.Reader;

/**
 * Input reader that replaces each "&nbsp;" entity reference with a single space character.
 * The source is read ahead into a local buffer so that the entity can be recognized.
 */
public class NbspSkippingReader extends Reader {

	private Reader source;
	/**
	 * Holds 10240 chars. Refills keep any unread tail at the front.
	 */
	private char[] buffer = new char[10*1024];
	private int limit = 0;
	private int position = 0;
	private final static String NBSP_ENTITY = "&nbsp;"; 
	private final static int NBSP_ENTITY_LENGTH = NBSP_ENTITY.length(); 
	
	public NbspSkippingReader(Reader source) {
		this.source = source;
	}
	
	public void close() throws IOException {
		source.close();
	}

	public boolean ready() throws IOException {
		return position < limit || source.ready();
	}
	
	public int read() throws IOException {
		int readAhead = limit - position;
		
		// Fill in some more symbols to the buffer if buffer permits
		if (readAhead < NBSP_ENTITY_LENGTH && (readAhead == 0 || source.ready())) {
			// Moves the unread chars to the front before new input is appended.
			System.arraycopy(buffer, position, buffer, 0, readAhead);
			int count = source.read(buffer, readAhead, buffer.length - readAhead);
			limit = readAhead + Math.max(count, 0);
			position = 0;
			readAhead = limit;
		}
		
		if (readAhead == 0) return -1;
		
		//  Check if "&nbsp;" sequence starts at current position
		if (readAhead >= NBSP_ENTITY_LENGTH) {
			boolean nbsp = true;
			for (int i=0; i<NBSP_ENTITY_LENGTH; ++i) {
				if (buffer[position + i] != NBSP_ENTITY.charAt(i)) {
					nbsp = false;
					break;
				}
			}
			
			if (nbsp) {
				position += NBSP_ENTITY_LENGTH;
				return ' ';
			}
		}
		
		return buffer[position++];
	}

	public int read(char cbuf[]) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}

	public int read(char cbuf[], int offset, int length) throws IOException {
		int n = 0;
		// Each char goes through read(), so entity replacement also applies to bulk reads.
		for (n=0; n<length; ++n) {
			int c = read();
			if (c < 0) {
				// -1 is returned only when no char at all was read.
				return (n > 0)? n : -1;
			}
			cbuf[offset+n] = (char)c;
		}
		return n;
	}
	
	public long skip(long n) throws IOException {
		long k = 0;
		// Counts output chars, so a replaced "&nbsp;" counts as one.
		for (k=0; k<n; ++k) {
			if (read() < 0) break;
		}
		return k;
	}
}
