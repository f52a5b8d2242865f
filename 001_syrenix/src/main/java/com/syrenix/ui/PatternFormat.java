/*
 * Compiles a pattern into a list of literal strings and two-slot blocks written as {a|b}, which
 * may nest. Formatting a Boolean walks that list, taking slot 1 (the text before '|') for true and
 * slot 0 (the text after it) for false. For example, "Item{s|}" gives "Items" for true and "Item"
 * for false, and "{x}" gives "x" or "". Any other object is appended with toString, so obj must be
 * non-null.
 */
package com.syrenix.ui;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Vector;

public class PatternFormat extends Format {
	private Object[] parts;
	
	private static final String UNMATCHED_BRACES = "Unmatched braces in the pattern."; 
	
	public PatternFormat(String pattern) {
		Vector v = new Vector();
		StringBuffer buf = new StringBuffer();

		QuotedTokenizer tokenizer = new QuotedTokenizer(pattern);
		int c;
		
		while ((c = tokenizer.nextToken()) != -1) {
			if (c == '{') {
				if (buf.length() > 0) {
					v.add(buf.toString());
					buf.setLength(0);
				}
				// The shared buffer is empty on entry and is left empty when parseBlock returns.
				v.add(parseBlock(tokenizer, buf));
			}
			else
				tokenizer.appendTokenTo(buf);
		}
		
		if (buf.length() > 0) { v.add(buf.toString()); }

		parts = v.toArray();
	}
		
	/**
	 * Returns an Object[2] in which block[1] holds the parts before '|' and block[0] holds the
	 * parts after it. A block with no '|' gets an empty false slot. Input that ends before the
	 * closing '}' throws IllegalArgumentException.
	 */
	private Object parseBlock(QuotedTokenizer tokenizer, StringBuffer buf) {
		Object[] block = new Object[2];
		
		Vector v = new Vector();
		int c;
		
		while (true) {
			switch(c = tokenizer.nextToken()) {
				case -1:
				case '|':
				case '}':

					if (buf.length() > 0) {
						v.add(buf.toString());
						buf.setLength(0);
					}
					
					// Reached on '|', '}' or end of input, and stores the true branch first.
					block[1] = v.toArray();
					v.clear();
					
					// The false branch runs to the next unnested '}' and may contain nested blocks
					// of its own.
					if (c == '|') {
						loop: while (true) {
							switch (c = tokenizer.nextToken()) {
								case '{':
									if (buf.length() > 0) {
										v.add(buf.toString());
										buf.setLength(0);
									}
									v.add(parseBlock(tokenizer, buf));
									break;
								
								case '}':
									break loop;
								
								case -1:
									break loop;
									
								default:
									tokenizer.appendTokenTo(buf);
							}
						}
					
						if (buf.length() > 0) {
							v.add(buf.toString());
							buf.setLength(0);
						}
					}
					
					block[0] = v.toArray();
					
					if (c != '}')
                        throw new IllegalArgumentException(UNMATCHED_BRACES);
					else
						return block;
						
					
				case '{':
					if (buf.length() > 0) {
						v.add(buf.toString());
						buf.setLength(0);
					}
					v.add(parseBlock(tokenizer, buf));
					break;
					
				default:
					tokenizer.appendTokenTo(buf);
			}
		}
	}
	
	public StringBuffer format(Object obj, StringBuffer buf, FieldPosition fp) {
		if (obj instanceof Boolean) {

			formatParts(
				((Boolean) obj).booleanValue()? 1 : 0,
					parts, buf);

		}
		else
			buf.append(obj.toString());
		
		return buf;
	}
	
	/**
	 * Parameter c selects the block slot: 1 for true, 0 for false.
	 */
	private void formatParts(int c, Object[] parts, StringBuffer buf) {
		for (Object obj : parts) {

			if (obj instanceof String)
				buf.append((String) obj);
			else {
				// It's an if-block
				Object[] block = (Object[]) obj;
				Object[] stack = (Object[]) block[c];
				formatParts(c, stack, buf);
			}
		}
	}

	public Object parseObject(String source, ParsePosition pp) {
		return null;
	}

}
