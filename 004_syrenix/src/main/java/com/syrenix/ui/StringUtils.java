package com.syrenix.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/** Useful String manipulation routines.*/
public final class StringUtils {


// common Strings
public static final String EMPTY = new String();
public static final String[] EMPTY_ARRAY = new String[0];
public static final String PERIOD = ".";
public static final String WILDCARD = "*";
public static final String SEMICOLON = ";";
public static final String UNKNOWN_MARKER = "???";
public static final String COMMA_SEPARATOR = ", ";
public static final String NULL_TEXT = "null";
public static final String PARAGRAPH_TAG = "<p>";

public static final char[] HEX_DIGITS = {
				'0','1','2','3',
				'4','5','6','7',
				'8','9','a','b',
				'c','d','e','f'
				};

/**
 * %1% is filled with the offending escape text by format().
 */
private static final String INVALID_ESCAPE = "Invalid escape: '\\%1%'";

/** Returns the index of the first occurrence in the receiver of any
  character in a String. Returns -1 if no match is found.*/
public static int indexOfAnyChar( String src, String chars) {
	int	ix, len=src.length();

	for ( ix=0; ix < len; ix++) {
		if ( chars.indexOf( src.charAt(ix)) >= 0) {
			return( ix);
		}
	}
	return -1;
}

public static int lastIndexOfAnyChar( String src, String chars) {
	int	ix;

	for ( ix=src.length(); --ix >= 0; ) {
		if ( chars.indexOf( src.charAt(ix)) >= 0) {
			break;
		}
	}
	// The loop ends at -1 when no character matches, which serves as the not-found result.
	return ix;
}


public static int countChar( String s, char ch) {
	int count=0, ix;

	for ( ix=s.length(); --ix >= 0; ) {
		if ( s.charAt(ix) == ch) {
			count++;
		}
	}
	return count;
}

public static int countAnyChars( String s, String chars) {
	int count=0, ix;

	for ( ix=s.length(); --ix >= 0; ) {
		if ( chars.indexOf( s.charAt(ix)) >= 0) {
			count++;
		}
	}
	return count;
}


public static String replaceChar( String s, char ch, String replacement) {
	StringBuffer		buff;
	int					pos, begin=0;

	if ( (pos=s.indexOf( ch)) < 0) {
		return s;
	}

	buff = new StringBuffer();
	do {
		buff.append( s.substring( begin, pos));
		buff.append( replacement);
		begin = pos +1;
	} while(( pos=s.indexOf( ch, begin)) >= 0);

	buff.append( s.substring( begin));

	return buff.toString();
}


public static String replaceAnyCharWith( String s, String chars, String replacement) {
	StringBuffer		buff = new StringBuffer();
	char				ch;
	int					ix, len=s.length();

	for ( ix=0; ix < len; ix++) {
		ch = s.charAt(ix);

		if ( chars.indexOf( ch) < 0) {
			// character is not in the set
			buff.append( ch);
		} else {
			buff.append( replacement);
		}
	}
	return buff.toString();
}


public static String replaceAnyCharWithChar( String s, String chars, char replacement) {
	StringBuffer		buff = new StringBuffer();
	char				ch;
	int					ix, len=s.length();

	for ( ix=0; ix < len; ix++) {
		ch = s.charAt(ix);

		if ( chars.indexOf( ch) < 0) {
			// Char didn't match
			buff.append( ch);
		} else {
			buff.append( replacement);
		}
	}
	return buff.toString();
}


public static String replaceLeadingRepeats( String s, String replaced, String replacement) {
	StringBuffer		buff = new StringBuffer();
	int					len, offset=0;

	len = replaced.length();

	// replaced must not be empty. Each leading copy becomes one replacement: "\t\tx" with "\t" and
	// "  " gives "    x".
	while( s.startsWith( replaced, offset)) {
		buff.append( replacement);
		offset += len;
	}

	buff.append( s.substring( offset));
	return buff.toString();
}

                                        
public static String replace( String target, String replaced, String replacement) {
	StringBuffer		buff;
	int					pos, begin=0;

	// replaced must not be empty, because the search would match at begin and never advance.
	if ( (pos=target.indexOf( replaced)) < 0) {
		return target;
	}

	buff = new StringBuffer();
	do {
		buff.append( target.substring( begin, pos));
		buff.append( replacement);
		begin = pos + replaced.length();
	} while(( pos=target.indexOf( replaced, begin)) >= 0);

	buff.append( target.substring( begin));

	return buff.toString();
}


public static String replaceLimited( String target, String replaced, String replacement, int cnt) {
	StringBuffer		buff;
	int					nextpos, begin=0;

	buff = new StringBuffer();

	// A cnt of zero or less returns a copy with nothing replaced.
	while( cnt > 0) {
		if ( (nextpos=target.indexOf( replaced, begin)) < 0) {
			break;
		}

		buff.append( target.substring( begin, nextpos));
		buff.append( replacement);

		begin = nextpos + replaced.length();
		cnt--;
	}

	buff.append( target.substring( begin));

	return( buff.toString());
}


public static String replaceIgnoreCase( String target, String replaced, String replacement) {
	StringBuffer		buff;
	String				sourceUC, targetUC;
	int					pos, begin=0;

	sourceUC = new String( target).toUpperCase();
	targetUC = new String( replaced).toUpperCase();

	// Positions found in the upper-cased copy are applied to the original, which holds only while
	// upper-casing keeps each character's length.
	if ( (pos=sourceUC.indexOf( targetUC)) < 0) {
		return target;
	}

	buff = new StringBuffer();
	do {
		buff.append( target.substring( begin, pos));
		buff.append( replacement);
		begin = pos + replaced.length();
	} while(( pos=sourceUC.indexOf( targetUC, begin)) >= 0);

	buff.append( target.substring( begin));

	return buff.toString();
}


public static String replaceBetween(
		String	target,
		String	startTag,
		String	startReplace,
		String	endTag,
		String	endReplace
		) {
	StringBuffer		buff;
	int					begTagPos, endTagPos, cursor=0;

	// No starting tag? Then nothing to do
	if ( (begTagPos=target.indexOf( startTag)) < 0) {

		return target;
	}

	buff = new StringBuffer();

	do {
		buff.append( target.substring( cursor, begTagPos));	// Add tag-less source
		// The text between the tags is kept: "a<b>x</b>" with "<b>" to "[" and "</b>" to "]" gives
		// "a[x]". A start tag with no later end tag is copied unchanged together with the rest.
		endTagPos = target.indexOf( endTag, begTagPos + startTag.length());

		if ( endTagPos < 0) {
			// no ending tag. just add source from opening tag and return
			buff.append( target.substring( begTagPos, target.length()));

			return buff.toString();
		}

		// Add replacement start tag, source between tags, and replacement ending tag
		buff.append( startReplace);
		buff.append( target.substring( begTagPos + startTag.length(), endTagPos));
		buff.append( endReplace);

		cursor = endTagPos + endTag.length();

		begTagPos = target.indexOf( startTag, cursor);
	} while ( begTagPos >= 0);

	// Add remaining source after last ending tag.
	buff.append( target.substring( cursor));

	return( buff.toString());
}


public static String replaceBetweenIgnoreCase(
		String	target,
		String	startTag,
		String	startReplace,
		String	endTag,
		String	endReplace
		) {
	StringBuffer		buff;
	String				targetUC, startTagUC, endTagUC;
	int					begTagPos, endTagPos, cursor=0;

	targetUC  = new String( target).toUpperCase();
	startTagUC = new String( startTag).toUpperCase();
	endTagUC = new String( endTag).toUpperCase();

	// No starting tag? Then nothing to do
	if ( (begTagPos=targetUC.indexOf( startTagUC)) < 0) {

		return target;
	}

	buff = new StringBuffer();

	do {
		buff.append( target.substring( cursor, begTagPos));	// Add tag-less source
		endTagPos = targetUC.indexOf( endTagUC, begTagPos + startTag.length());

		if ( endTagPos < 0) {
			// no ending tag. just add source from opening tag and return
			buff.append( target.substring( begTagPos, target.length()));

			return buff.toString();
		}

		// Add replacement start tag, source between tags, and replacement ending tag
		buff.append( startReplace);
		buff.append( target.substring( begTagPos + startTag.length(), endTagPos));
		buff.append( endReplace);

		cursor = endTagPos + endTag.length();

		// Find next tag start, if any
		begTagPos = targetUC.indexOf( startTagUC, cursor);

	} while ( begTagPos >= 0);

	// Add remaining source after last ending tag.
	buff.append( target.substring( cursor));

	return( buff.toString());
}


public static String removeChar( String s, char ch) {
	StringBuffer		buff;
	int					pos, begin=0;

	if ( (pos=s.indexOf( ch)) < 0) {
		return s;
	}

	buff = new StringBuffer();
	do {
		buff.append( s.substring( begin, pos));
		begin = pos + 1;
	} while(( pos=s.indexOf( ch, begin)) >= 0);

	buff.append( s.substring( begin));

	return buff.toString();
}


public static String deleteChars( String s, String deleteChars) {
	char				sourcechars[] = s.toCharArray();
	StringBuffer		buff = new StringBuffer();
	char				ch;
	int					ix;

	for ( ix=0; ix < sourcechars.length; ix++) {
		ch = sourcechars[ix];

		if ( deleteChars.indexOf( ch) < 0) {
			// character is not in the set
			buff.append( ch);
		}
	}
	return buff.toString();
}


public static String removeWhitespace( String s) {
	StringBuffer b = new StringBuffer();
	char ch;
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		ch = s.charAt(ix);
		if ( !Character.isWhitespace( ch)) {
			b.append( ch);
		}
	}
	return b.toString();
}


public static String normalizeWhitespace( String s) {
	StringBuffer		b = new StringBuffer();
	char				ch;
	int					pos=0, len=s.length();

	while( pos < len) {
		ch = s.charAt( pos++);

		// A CR and a following LF become a single space
		if ( ch == '\r') {
			// Each whitespace character becomes one space. Only a CR/LF pair is merged into one
			// space, so runs are not collapsed.
			b.append( ' ');

			if ( pos < len) {
				if ( s.charAt( pos) == '\n') {
					++pos;
				}
			}
		} else if ( Character.isWhitespace( ch)) {
			b.append( ' ');
		} else {
			b.append( ch);
		}
	}
	return( b.toString());
}


/** Remove all line-breaks, but retain original (non-break) whitespaces.*/
public static String removeLineBreaks( String s) {
	StringBuffer		buff = new StringBuffer();
	char				ch;
	boolean				hasBreak=false;
	int					ix, len=s.length();

	for ( ix=0; ix < len; ix++) {
		ch = s.charAt(ix);

		if (( ch == '\n') || ( ch == '\r')) {
			// This is a breaking char
			hasBreak = true;
			continue;
		}

		// Now apply any pending break
		if ( hasBreak) {
			// A run of CR/LF characters becomes a single '\n'. Breaks before the first character
			// or after the last are dropped, so "\r\na\r\n\r\nb\n" gives "a\nb".
			if ( buff.length() > 0) {
				buff.append( '\n');
			}
			hasBreak = false;
		}
		buff.append(ch);
	}
	return( buff.toString());
}


/** Collapses all runs of spaces into single spaces, but does not alter
 anything in quoted strings.*/
public static String collapseSpacesOutsideQuotes( String source) {
    StringBuffer		buff = new StringBuffer();
    char				ch, lastChar, stringQuote;
	boolean				inString;
	int					ix, len;

	len = source.length();
	inString = false;
	// lastChar is the last character written, which is what the escaped-quote and repeated-space
	// checks compare against.
	lastChar = '\0';
	stringQuote = '\0';
	for ( ix=0; ix < len; ix++) {
		ch = source.charAt(ix);

		switch( ch) {
			case '\'':		// SINGLE QUOTE
			case '"':		// DOUBLE QUOTE
				if ( inString) {	// already in-quotes?
					// A quote only closes the string if it is the same kind that opened it and
					// does not follow a backslash.
					if (( lastChar != '\\') && ( ch == stringQuote)) {
						// The matching (non-escaped) end-quote
						inString = false;
					}
				} else {	// start in-quote section.
					stringQuote = ch;
					inString = true;
				}
				break;

			default:
				// Inside quotes, whitespace is kept as individual characters but still becomes
				// plain spaces, so a tab turns into ' '.
				if ( Character.isWhitespace( ch)) {	// Any whitespace?
					if ( (lastChar != ' ') || inString)	{ // Don't omit in-quote spaces
						// Save only a single space replacing any number
						// of consecutive ones outside of a quoted string.
						ch = ' ';
					} else {
						// skip
						continue;
					}
				}
				break;
		} // end switch

		buff.append( ch);
		lastChar = ch;
	} // end for()

	return buff.toString();
}


public static String quoteWith( String s, char quote) {
	StringBuffer b = new StringBuffer();
	char ch;
	b.append( quote);
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		ch = s.charAt(ix);
		// Both the backslash and the chosen quote are escaped, so a"b quoted with '"' becomes
		// "a\"b".
		if (( ch == '\\') || ( ch == quote)) {
			b.append( '\\');	// escape delimiting quote, or backslash
		}
		b.append(ch);
	}
	b.append( quote);
	return b.toString();
}


public static String quote( String s) {
	return quoteWith( s, '\"');
}


/** Appends the source to a StringBuffer with markup characters escaped.*/
public static StringBuffer appendEscapedXml(
		StringBuffer buff,
		String source, boolean escapeQuotes) {
	char				ch;

	for ( int ix=0, len=source.length(); ix < len; ix++) {
		ch = source.charAt(ix);
		switch( ch) {
			case '<':
				buff.append( "&lt;");
				break;
			case '>':
				buff.append( "&gt;");
				break;
			case '&':
				buff.append( "&amp;");
				break;
			case '\"':	// double-quote
				if ( escapeQuotes) {
					buff.append( "&quot;");
				} else {
					buff.append(ch);
				}
				break;
			// The no-break space is written as the named entity.
			case (char) 160:	// &nbsp;
				buff.append( "&nbsp;");
				break;
			default:
				buff.append(ch);
				break;
		}
	}
	return( buff);
}


public static String escapeHtml( String source) {
	// Double quotes are not escaped.
	return appendEscapedXml( new StringBuffer(), source, false).toString();
}


public static String newlineToBr( String s) {
	// Each '\n' is replaced by the tag, not kept alongside it.
	return replaceChar( s, '\n', "<br>");
}


public static String unescapeHtml( String source) {
	StringBuffer		buff = new StringBuffer();
	StringBuffer		entityBuff = new StringBuffer();
	String				entity;
	char				ch;
	boolean				inTag=false, inEntity=false, numeric=false;

	for ( int ix=0, len=source.length(); ix < len; ix++) {
		ch = source.charAt( ix);

		// Skip everything up to the end of a tag
		if ( inTag) {
			// Everything inside a tag is dropped, and a '<' with no later '>' drops the rest of
			// the input.
			if ( ch == '>') {
				inTag = false;
			}
			continue;
		}

		// Inside an entity: keep collecting it, or decode it at ';'
		if ( inEntity) {
			switch( ch) {
				case '#':	// numeric entities are &#digits;
					// '#' is only accepted directly after the '&', while the buffer holds just
					// "&". "&#x41;" therefore stays as text.
					if ( entityBuff.length() == 1) {
						entityBuff.append(ch);
						numeric = true;
						continue;
					}
					break;
				case ';':
					if ( numeric) {
						try {
							int i = Integer.parseInt( entityBuff.substring( 2));
							char decoded = (char) i;	// may truncate
							// The cast round-trip rejects numbers above 0xFFFF. Those, and
							// undefined characters, are copied back as text.
							if (( (int) decoded == i)
									&& Character.isDefined( decoded)) {
								buff.append( decoded);
								entityBuff.setLength(0);
								inEntity = false;
								numeric = false;
								continue;
							}
						} catch ( NumberFormatException x) {
							// not a usable number; emitted unchanged below
						}
						break;
					}
					// Convert a named entity.
					int ascii;
					// Names are matched in lower case, so "&LT;" decodes like "&lt;".
					entity = entityBuff.substring( 1).toLowerCase();
					if( entity.equals( "lt")) {
						ascii = '<';
					} else if( entity.equals( "gt")) {
						ascii = '>';
					} else if( entity.equals( "amp")) {
						ascii = '&';
					} else if( entity.equals( "quot")) {
						ascii = '"';
					} else if ( entity.equals( "nbsp")) {
						ascii = ' ';	// nonbreaking-space becomes 32
					} else {
						break;			// unknown entity
					}
					buff.append( (char) ascii);
					entityBuff.setLength(0);
					inEntity = false;
					continue;
				default:
					// Normal chars? keep accumulating.
					if ( numeric) {
						if (( ch >= '0') && ( ch <= '9')) {
							entityBuff.append(ch);
							continue;
						}
						break;
					}
					if (((( ch >= 'a') && ( ch <= 'z'))
								|| (( ch >= 'A') && ( ch <= 'Z')))) {
						entityBuff.append(ch);
						continue;
					}
					break;
			}

			// Not a valid entity: emit the collected text unchanged
			buff.append( entityBuff.toString());
			entityBuff.setLength(0);
			inEntity = false;
			numeric = false;
		}

		// The character that ended an invalid entity falls through to here, so a '&' starts a new
		// entity and a '<' starts a tag.
		switch( ch) {
			case '&':
				inEntity = true;
				entityBuff.append(ch);
				break;

			case '<':	// Start of HTML tag (skip to matching close)
				inTag = true;
				break;

			default:
				buff.append(ch);
				break;
		}
	} // end for()

	// An entity that is still open at the end of the input is copied as collected.
	if ( entityBuff.length() > 0) {
		buff.append( entityBuff.toString());
	}
	return( buff.toString());
}


public static String escapeMarkup(
		String source,
		boolean escapeAmpersand,
		boolean escapeQuotes,
		boolean escapeControl,
		boolean escapeNonAscii
		) {
	StringBuffer		buff = new StringBuffer();
	char				ch;

	for ( int ix=0, len=source.length(); ix < len; ix++) {
		ch = source.charAt( ix);

		switch( ch) {
			case '&':
				if ( escapeAmpersand) {
					buff.append( "&amp;");
					break;
				}
				buff.append(ch);
				break;

			case '"':
				if ( escapeQuotes) {
					buff.append( "&quot;");
					break;
				}
				buff.append(ch);
				break;

			// '<' and '>' are escaped under the escapeAmpersand flag; there is no separate flag
			// for them.
			case '<':	// Escape left-tag things
				if ( escapeAmpersand) {
					buff.append( "&lt;");
					break;
				}
				buff.append(ch);
				break;

			case '>':	// Escape right-tag things
				if ( escapeAmpersand) {
					buff.append( "&gt;");
					break;
				}
				buff.append(ch);
				break;

			default:
				// Below 127, only control characters up to 31 are escaped, and only when
				// escapeControl is set. From 127 up, every non-letter is always written as a
				// numeric reference, for example 169 becomes "&#169;". Letters are escaped only
				// when escapeNonAscii is set.
				if (( ch < 127)
						? (( ch <= 31) && escapeControl)
						: escapeNonAscii || (false == Character.isLetter(ch))
						) {
					buff.append( "&#").append( Integer.toString( (int) ch)).append( ';');
				} else {
					buff.append(ch);
				}
				break;
		}
	}
	return( buff.toString());
}


/** Joins a message, the text it is about and a detail message, one per line;
 null or empty parts are left out.*/
public static String join( String message, String subject, String detail) {
	StringBuffer b = new StringBuffer();
	String[] parts = { message, subject, detail};
	for ( int ix=0; ix < parts.length; ix++) {
		if (( parts[ix] != null) && ( parts[ix].length() > 0)) {
			if ( b.length() > 0) {
				b.append( '\n');
			}
			b.append( parts[ix]);
		}
	}
	return b.toString();
}


public static String joinWithChar( Vector v, char delimiter) {
	int size, posn, ct=0;
	StringBuffer buff;
	Object item;
	String itemString;

	size = v.size();
	buff = new StringBuffer();
	for ( posn=0; posn < size; posn++) {
		// Null entries are skipped without leaving an empty slot, so [a, null, b] joined with ','
		// gives "a,b".
		if ( null == (item=v.get(posn))) {
			continue;
		}
		itemString = item.toString();
		if ( ct++ > 0) {	// null entries are skipped
			buff.append( delimiter);
		}
		buff.append( itemString);
	}
	return buff.toString();
}


public static String joinWithString( Vector v, String delimString) {
	int size, posn, ct=0;
	StringBuffer buff;
	Object item;
	String itemString;

	size = v.size();
	buff = new StringBuffer();
	for ( posn=0; posn < size; posn++) {
		if ( null == (item=v.get(posn))) {
			continue;
		}
		itemString = item.toString();
		if ( ct++ > 0) {	// null entries are skipped
			buff.append( delimString);
		}
		buff.append( itemString);
	}
	return buff.toString();
}


public static String joinWithChar( final Object[] sourceItems, char delim) {
	StringBuffer b = new StringBuffer();
	int ct = 0;
	for ( Object item : sourceItems) {
		if ( item != null) {
			if ( ct++ > 0) {
				b.append( delim);
			}
			b.append( item.toString());
		}
	}
	return b.toString();
}


public static String joinWithString( final Object[] sourceItems, final String delim) {
	StringBuffer b = new StringBuffer();
	int ct = 0;
	for ( Object item : sourceItems) {
		if ( item != null) {
			if ( ct++ > 0) {
				b.append( delim);
			}
			b.append( item.toString());
		}
	}
	return b.toString();
}


public static String joinRange(
		final Object sourceItems[],
		final char delim,
		int start, int maxQty) {
	StringBuffer b = new StringBuffer();
	Object item;
	String itemString, joinedString;
	int ix, len, count=0;

	// maxQty counts array positions, including null ones that produce no output.
	for( len=sourceItems.length, ix=start; --maxQty >= 0 && ix < len; ix++) {
		if ( null== (item=sourceItems[ix])) {
			continue;
		}
		itemString = item.toString();
		if ( count++ > 0) {	// null entries are skipped
			b.append( delim);
		}
		b.append( itemString);
	}
	joinedString = b.toString();
	return( joinedString);
}


/** Splits src into any number of components using delim as a separator
 to locate the component fields. A vector containing these fields is then returned.
 If trimFields==true, then leading and trailing whitespace is stripped from each
 and empty fields are dropped.
 @param src The string to split; null gives an empty vector.
 @param delim The character to use as a field separator.
 @param trimFields Should leading and trailing whitespace be stripped from each field?
 @return A Vector containing the split fields in the order the delimiter characters are found.*/
public static Vector splitOnChar( String src, char delim, boolean trimFields) {
	Vector list = new Vector();
	if ( null != src) {
		int offset, end;
		String field;
		for ( offset=0; (end=src.indexOf( delim, offset)) >= 0; offset=end+1) {
			if ( trimFields) {
				field = src.substring( offset, end).trim();
				if ( field.length() > 0) {
					list.add( field);
				}
			} else {
				// Without trimming, empty fields are kept and there is always at least one field:
				// "a,,b" gives "a", "", "b", and "" gives one empty field.
				list.add( src.substring( offset, end));
			}
		}

		if ( trimFields) {
			field = src.substring( offset).trim();
			if ( field.length() > 0) {
				list.add( field);
			}
		} else {
			list.add( src.substring( offset));
		}
	}
	return list;
}


/** Same as splitOnChar(), except leading and trailing whitespace is
 always stripped.*/
public static Vector splitOnCharTrimmed( String src, char delim) {
	Vector list = new Vector();
	if ( null != src) {
		int offset, end;
		String field;
		for ( offset=0; (end=src.indexOf( delim, offset)) >= 0; offset=end+1) {
			field = src.substring( offset, end).trim();
			if ( field.length() > 0) {
				list.add( field);
			}
		}

		field = src.substring( offset).trim();
		if ( field.length() > 0) {
			list.add( field);
		}
	}
	return list;
}


/** Same as splitOnChar(), except with a multicharacter String instead of a single char.*/
public static Vector splitOnString( String src, String delim, boolean trimFields) {
	Vector list = new Vector();
	if ( src != null) {
		String field;
		int offset, end;

		// delim must not be empty, because indexOf("") matches at offset and offset would never
		// advance.
		for ( offset=0; (end=src.indexOf( delim, offset)) >= 0; offset=end + delim.length()) {
			if ( trimFields) {
				field = src.substring( offset, end).trim();
				if ( field.length() > 0) {
					list.add( field);
				}
			} else {
				list.add( src.substring( offset, end));
			}
		}

		if ( trimFields) {
			field = src.substring( offset).trim();
			if ( field.length() > 0) {
				list.add( field);
			}
		} else {
			list.add( src.substring( offset));
		}
	}
	return list;
}


/** Same as splitOnString(), except that each split happens at the earliest
 occurrence of any of the delimiters (their toString() values).*/
public static Vector splitOnAny( String src, Object[] delims, boolean trimFields) {
	Vector list = new Vector();
	String field;
	String pattern, earliestPattern;
	int offset, ix, earliestPos;
	int end;

	if ( src != null) {
		if ( delims == null) {
			delims = ArrayUtil.EMPTY_ARRAY;
		}
		// On each pass, pattern holds the matched delimiter, so offset moves past exactly that
		// delimiter.
		for ( offset=0; true ; offset=end + pattern.length()) {
			// Locate earliest match pattern after offset
			earliestPos = Integer.MAX_VALUE;
			earliestPattern = null;
			for ( ix=0; ix < delims.length; ix++) {
				if ( delims[ix] == null) {
					continue;
				}
				pattern = delims[ix].toString();
				// Null and empty patterns are skipped, since an empty pattern would match
				// everywhere without advancing.
				if ( pattern.length() < 1) {
					continue;
				}
				if ((( end=src.indexOf( pattern, offset)) < 0)) {
					continue;
				}
				// The strict comparison means that when several patterns match at the same
				// position, the earliest one in the array wins.
				if ( earliestPos > end) {
					earliestPos = end;
					earliestPattern = pattern;
				}
			}
			if ( earliestPattern == null) {
				break;	// no match
			}
			// Save field according to trimming rule
			end = earliestPos;
			pattern = earliestPattern;

			if ( trimFields) {
				field = src.substring( offset, end).trim();
				if ( field.length() > 0) {
					list.add( field);
				}
			} else {
				list.add( src.substring( offset, end));
			}
		}

		// Add final substring, maybe trimmed
		field = src.substring( offset);
		if ( trimFields) {
			field = field.trim();
			if ( field.length() > 0) {
				list.add( field);
			}
		} else {
			list.add( field);
		}
	}
	return list;
}


public static String[] splitToArray( final String source, char delim, boolean trim) {
	Vector v;
	String array[];

	v = splitOnChar( source, delim, trim);
	array = new String[ v.size()];
	v.toArray( array);
	return array;
}


public static String[] splitTrimmedToArray( final String source, char delim) {
	Vector v;
	String array[];

	v = splitOnCharTrimmed( source, delim);
	array = new String[ v.size()];
	v.toArray( array);
	return array;
}


public static String[] splitOnStringToArray( final String source, String delim, boolean trim) {
	Vector v;
	String array[];

	v = splitOnString( source, delim, trim);
	array = new String[ v.size()];
	v.toArray( array);
	return array;
}


public static Vector addTokens( Vector v, String src, int offset, int end) {
	int tokenBegin, whitespaceBegin;
	if ( end > src.length()) {
		end = src.length();
	}
	while( true) {
		// tokenBegin is never -1. Past the last token it equals end, so the final check below adds
		// nothing.
		tokenBegin = indexOfNonWhitespace( src, offset, end);
		whitespaceBegin = indexOfWhitespace( src, tokenBegin, end);
		if ( whitespaceBegin < 0) {
			break;
		}
		// We know non-white follows white
		v.add( src.substring( tokenBegin, whitespaceBegin));
		// Now advance offset to begin looking after the next whitespace.
		offset = whitespaceBegin;
	} // end loop 

	// Add the final field and return
	if ( tokenBegin < end) {
		v.add( src.substring( tokenBegin, end));
	}
	return v;
}


public static Vector addTokensFrom(
		Vector v,
		String src,
		int offset
		) {
	int tokenBegin;
	int whitespaceBegin;
	int len;

	len = src.length();
	while( true) {
		tokenBegin = indexOfNonWhitespaceFrom( src, offset);
		whitespaceBegin = indexOfWhitespaceFrom( src, tokenBegin);

		if ( whitespaceBegin < 0) {
			break;
		}

		// We know non-white follows whitespace || offset
		v.add( src.substring( tokenBegin, whitespaceBegin));

		// Now advance offset to begin looking after the next whitespace.
		offset = whitespaceBegin;
	} // end loop 

	// Add the final field and return
	if ( tokenBegin < len) {
		v.add( src.substring( tokenBegin));
	}
	return v;
}


public static void splitQuotedTokens( String src, Vector v) {
	int					offset, quoteBegin, quoteEnd;

	offset = 0;
	// A quote splits tokens even without surrounding space, so ab"cd" gives "ab" and "cd". Quoted
	// text is trimmed, and empty quotes add nothing.
	while (( quoteBegin=src.indexOf( '"', offset)) >= 0) {
		// Process the unquoted tokens before the quote
		addTokens( v, src, offset, quoteBegin);

		// now look for the closing quote
		quoteBegin += 1;
		if (( quoteEnd=src.indexOf( '"', quoteBegin)) >= 0) {
			String quoted = src.substring( quoteBegin, quoteEnd).trim();
			if ( quoted.length() > 0) {
				v.add( quoted);
			}
			offset = quoteEnd + 1;
		} else {
			// If no terminating quote exists, just grab the rest
			String quoted = src.substring( quoteBegin).trim();
			if ( quoted.length() > 0) {
				v.add( quoted);
			}
			return;
		}
	}
	// Handle unquoted remainder
	addTokensFrom( v, src, offset);
}


/** Returns a list of the tokens in src as separated by whitespace.
Double-quotes can be used to bind contiguous tokens. Thus for:
one two three "four five" six this list will contain five elements:

  <li>one</li>
  <li>two</li>
  <li>three</li>
  <li>four five</li>
  <li>six</li>

  If there are no tokens to return, this method returns null.

  Tokens don't have any leading or trailing spaces.
*/
public static Vector tokenize( String src) {
	Vector tokens;

	// The source is trimmed first, so leading and trailing blanks never produce tokens.
	if (( src != null) && ( (src=src.trim()).length() > 0)) {
		tokens = new Vector();
	} else {
		return( null);
	}

	splitQuotedTokens( src, tokens);

	// Returns null, never an empty Vector, when nothing was found.
	return (( tokens.size() > 0) ? tokens : null);
}


/** Joins a list of string tokens together into a string, separated by spaces.
 Any token that contains whitespace is surrounded with double quotes. Any element
 of the list which is null is ignored.*/
public static String joinQuotedTokens( Vector tokens) {
	int i, len, ct=0;
	String s, joined;

	if (( tokens == null) || tokens.isEmpty()) {
		return( EMPTY);
	}

	len = tokens.size();
	StringBuffer buff = new StringBuffer();
	for ( i=0; i < len; i++) {
		if ( tokens.get(i) == null) {
			continue;
		}

		// Separate from the previous token
		if ( ct++ > 0) {
			buff.append( ' ');
		}

		s = tokens.get(i).toString().trim();

		// Now we always quote any tokens that have whitespace.
		if ( indexOfWhitespace( s) >= 0) {
			buff.append( '"').append( s).append( '"');
		} else {
			buff.append( s);
		}
	}
	joined = buff.toString();

	return joined;
}

public static String joinQuotedTokens( String[] tokens) {
	int i, len;
	StringBuffer buff;
	String s, joined;

	if (( tokens == null) || (tokens.length == 0)) {
		return( EMPTY);
	}

	len = tokens.length;
	buff = new StringBuffer();
	for ( i=0; i < len; i++) {
		// Separate from the previous token
		if ( i > 0) {
			buff.append( ' ');
		}

		s = tokens[i].trim();

		// Now we always quote any tokens that have whitespace.
		if ( indexOfWhitespace( s) >= 0) {
			buff.append( '"').append( s).append( '"');
		} else {
			buff.append( s);
		}
	}
	joined = buff.toString();

	return joined;
}


public static boolean isBlank( String s) {
	int ix, jx;
	if (s != null) {
		// The scan runs from both ends toward the middle. A null or empty string counts as blank.
		for ( ix=0, jx=s.length(); ix < jx; ) {
			if ( false == Character.isWhitespace( s.charAt(ix++))) {
				return false;
			}
			if ( false == Character.isWhitespace( s.charAt( --jx))) {
				return false;
			}
		}
	}
	return true;
}


public static boolean isNotBlank( String s) {
	int ix, jx;
	if (s != null) {
		for ( ix=0, jx=s.length(); ix < jx; ) {
			if ( false == Character.isWhitespace( s.charAt(ix++))) {
				return true;
			}
			if ( false == Character.isWhitespace( s.charAt( --jx))) {
				return true;
			}
		}
	}
	return false;
}


/** Predicate which evaluates if the last character in a buffer is non-whitespace.
@param buff The StringBuffer to be tested.
@return True iff there's a character at the end of 'buff' and it's not whitespace.*/
public static boolean endsWithNonWhitespace( StringBuffer buff) {
	return (( buff.length() > 0) && ( !Character.isWhitespace( buff.charAt( buff.length() -1))));
}


/** Finds first non-whitespace, starting at offset, or the end of the range.*/
public static int indexOfNonWhitespace( String src, int offset, int end) {
	char ch;
	int srcLen;

	srcLen = src.length();
	if ( end > srcLen) {
		end = srcLen;
	}

	// Returns end, after clamping to the length, instead of -1 when there is no non-whitespace
	// character, unlike indexOfWhitespace.
	if ( offset >= end) {
		return( end);
	}

	// Locate the end of leading whitespace
	while (( offset < end)) {
		ch = src.charAt( offset);
		if ( !Character.isWhitespace( ch)) {
			break;
		}
		offset++;
	}
	return( offset);
}


public static int indexOfNonWhitespaceFrom( String src, int offset) {
	int ix = offset;
	for ( int lim = src.length(); ix < lim; ix++) {
		if ( false == Character.isWhitespace( src.charAt( ix))) {
			return ix;
		}
	}
	return src.length();
}


/** Finds first whitespace, starting at offset; -1 if there is none before end.*/
public static int indexOfWhitespace( String src, int offset, int end) {
	char ch;
	int srcLen;

	srcLen = src.length();
	if ( end > srcLen) {
		end = srcLen;
	}

	// Locate the first whitespace
	while (( offset < end)) {
		ch = src.charAt( offset);
		if ( Character.isWhitespace( ch)) {
			return( offset);
		}
		offset++;
	}
	return -1;
}


public static int indexOfWhitespaceFrom( String src, int offset) {
	int ix = offset;
	for ( int lim = src.length(); ix < lim; ix++) {
		if ( Character.isWhitespace( src.charAt( ix))) {
			return ix;
		}
	}
	return -1;
}


public static int indexOfWhitespace( String s) {
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		if ( Character.isWhitespace( s.charAt(ix))) {
			return ix;
		}
	}
	return -1;
}


public static int indexOfLetter( String s, int begin) {
	for ( int ix=begin, len=s.length(); ix < len; ix++) {
		if ( Character.isLetter( s.charAt(ix))) {
			return ix;
		}
	}
	return -1;
}


public static int indexOfNonLetter( String s, int begin) {
	for ( int ix=begin, len=s.length(); ix < len; ix++) {
		if ( false == Character.isLetter( s.charAt(ix))) {
			return ix;
		}
	}
	return -1;
}


public static int indexOfCharNot( String s, char ch) {
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		if ( s.charAt(ix) != ch) {
			return ix;
		}
	}
	return -1;
}


public static int lastIndexOfCharNot( String s, char ch) {
	for ( int ix=s.length(); --ix >= 0; ) {
		if ( s.charAt(ix) != ch) {
			return ix;
		}
	}
	return -1;
}


public static String repeat(String s, int cnt) {
	// A negative count gives "".
	if ( cnt < 0) {
		cnt = 0;
	}

	StringBuffer b = new StringBuffer( cnt * s.length());
	while( --cnt >= 0) {
		b.append(s);
	}
	return b.toString();
}


/** Creates a string containing n copies of a character.*/
public static String repeat( char c, int count) {
	if ( count < 0) {
		count = 0;
	}

	StringBuffer buff = new StringBuffer( count);
	while( (--count) >= 0) {
		buff.append(c);
	}
	return buff.toString();
}


public static StringBuffer appendRepeated(
		StringBuffer buff,
		final char ch,
		int cnt) {
	if ( cnt < 0) {
		cnt = 0;
	}

	while( (--cnt) >= 0) {
		buff.append( ch);
	}
	return buff;
}

public static String collapseWhitespace( String s) {
	StringBuffer b = new StringBuffer();
	char c;
	int ix, len;
	boolean doubleQueued = false;
	// Starts true, so a line break before the first visible character still turns into a space.
	boolean lastNonWhite = true;

	for ( len=s.length(), ix=0; ix < len; ix++) {
		c = s.charAt(ix);
		
		if (( c == '\n') || ( c == '\r')) {
			doubleQueued = true;	// line break pending
			continue;
		}
			
		// A pending break after a non-blank char becomes a space
		if ( Character.isWhitespace( c)) {
			b.append(c);
			lastNonWhite = false;
		} else {
			// Line breaks are dropped, and a space is added only where the break sat directly
			// between two non-whitespace characters. "a\nb" and "a \nb" both give "a b". Other
			// whitespace is copied as is.
			if ( doubleQueued && lastNonWhite) {
				b.append(' ');
			}
			b.append(c);
			doubleQueued = false;
			lastNonWhite = true;
		}
	}

	// preserve trailing whitespace.
	if ( doubleQueued && lastNonWhite) {
		// A break directly after the last visible character leaves one trailing space.
		b.append(' ');
	}

	return b.toString();
}


public static String normalizeNewlines( String s) {
	// skip any 0x0D
	s = removeChar( s, '\r');

	// Every '\r' is removed first, so both CRLF and lone CR give no extra line. Each '\n' becomes
	// the platform line separator, and no separator is added after the last line.
	StringWriter sw = new StringWriter();
	PrintWriter writer = new PrintWriter(sw);
	int offset, end;

	offset = 0;
	// Add intervening lines individually using current platform line separator
	while(( end=s.indexOf( '\n', offset)) >= 0) {
		writer.println( s.substring( offset, end));
		// Now advance offset past the newline.
		offset = end + 1;
	} // end loop 

	// Add the final field and return
	writer.print( s.substring( offset));

	return sw.toString();
}


public static int countLines( final String s) {
	int lines = 0;

	if ( s != null) {
		for ( int ix=s.length(); --ix >= 0; ) {
			if ( s.charAt(ix) == '\n') {
				lines++;
			}
		}

		// If string is not empty, then +1
		if ( s.length() > 0) {
			// The count is the number of '\n' plus one for non-empty text: "a\n" counts 2, and
			// both null and "" count 0.
			return( ++lines);
		}
	}
	return( lines);
}


/** Replaces %1%, %2%, ... in s with the matching values.*/
public static StringBuffer substitutePlaceholders(
		StringBuffer b,
		final String s,
		final String values[]) {
	int offset, end, valNum;
	boolean placeholder = false;

	// Each '%' toggles between copying text and reading a placeholder number, which is 1-based, so
	// %1% takes values[0]. For example, "100% of %1%" with {"x"} gives "100% of x": " of " has
	// outer whitespace, so it is copied back and its closing '%' becomes the opening of "%1%".
	for ( offset=0; (end=s.indexOf( '%', offset)) >= 0; offset=end+1) {
		if ( placeholder) {
			// A placeholder MUST be a single token. Allow integer parse
			// to fail if its value contains extraneous whitespace.
			final String val = s.substring( offset, end);
			// A number with surrounding whitespace is rejected here, because Integer.parseInt on
			// the trimmed text would otherwise accept it.
			if ( val.trim().length() == val.length()) {
				try {
					valNum = Integer.parseInt( val) -1;
					if (( valNum >= 0) && ( valNum < values.length)) {
						b.append( values[ valNum]);
						placeholder = false;
						continue;
					}
				} catch ( NumberFormatException x) {
					// ignore
				}
			}

			// Not a legal placeholder, so keep the text; the closing %
			// may open the next placeholder.
			b.append( s.substring( offset -1, end));
		} else {
			b.append( s.substring( offset, end));
			placeholder = true;
		}
	} // end for()

	// Add remaining suffix, note where we left off.
	if ( placeholder) {
		// A '%' left open at the end is put back and copied as text, so "a%b" stays "a%b".
		offset--;
	}
	b.append( s.substring( offset));

	return( b);
}


public static StringBuffer substitutePlaceholder(
		final StringBuffer b,
		final String s,
		final String pattern) {
	return substitutePlaceholders( b, s, new String[] { pattern});
}


public static StringBuffer substitutePlaceholders(
		StringBuffer b,
		final String s,
		final String val1,
		final String val2) {
	return substitutePlaceholders( b, s, new String[] { val1, val2});
}


public static StringBuffer substitutePlaceholders(
		StringBuffer b,
		final String s,
		final String val1,
		final String val2,
		final String val3) {
	return substitutePlaceholders( b, s,
		new String[] { val1, val2, val3});
}


public static StringBuffer substitutePlaceholders(
		StringBuffer b,
		final String s,
		final String val1,
		final String val2,
		final String val3,
		final String val4) {
	return substitutePlaceholders( b, s,
		new String[] { val1, val2, val3, val4});
}


public static String format( final String s, final String values[]) {
	return substitutePlaceholders( new StringBuffer(), s, values).toString();
}


public static String format( final String s, final String val) {
	return substitutePlaceholders( new StringBuffer(), s, new String[] { val}).toString();
}


/** Same as format( String, String), but with TWO substitution values.*/
public static String format(
		final String s,
		final String val1,
		final String val2) {
	return substitutePlaceholders( new StringBuffer(), s, new String[] { val1, val2}).toString();
}

/** Same as format( String, String), but with THREE substitution values.*/
public static String format(
		final String s,
		final String val1,
		final String val2,
		final String val3) {
	return substitutePlaceholders( new StringBuffer(), s, new String[] { val1, val2, val3}).toString();
}


public static String substituteProperties(
		String source,
		final Properties replacements) {
	if ( replacements == null) {
		return source;
	}

	String val;
	StringBuffer buff;
	int offset, end;
	boolean placeholder = false;

	buff = new StringBuffer();
	for ( offset=0; (end=source.indexOf( '%', offset)) >= 0; offset=end+1) {
		if ( placeholder) {
			/*	Extract the property name, and attempt a match.
			 */
			final String propName = source.substring( offset, end);

			// A property NAME must be a single token.
			if ( (propName.trim().length() == propName.length())
					&& (val=replacements.getProperty( propName)) != null) {
				buff.append( val);
				placeholder = false;
				continue;
			}

			// Not a known property name, so keep the text as written; the closing %
			// may open the next name.
			buff.append( source.substring( offset -1, end));
		} else {
			buff.append( source.substring( offset, end));
			placeholder = true;
		}
	} // end for()

	// Add remaining suffix, note where end is on the final pass
	if ( placeholder) {
		offset--;
	}
	buff.append( source.substring( offset));

	return( buff.toString());
}


public static String substituteProperties(
		String source,
		final Properties replacements,
		boolean nestedFab) {
	// When nestedFab is set, unknown names are kept, and a null replacements returns the source
	// unchanged.
	return( nestedFab
			? (( replacements != null)
					? substituteNested(
						source, replacements, new Stack(), false)
					: source)
			: substituteProperties( source, replacements));
}


public static String substituteNested(
		String source,
		final Properties replacements,
		final Stack stack,
		boolean removeUnknown
		) {
	String val, propName;
	StringBuffer buff;
	int offset, end;
	boolean placeholder = false;

	buff = new StringBuffer();
	for ( offset=0; (end = source.indexOf( '%', offset)) >= 0; offset=end+1) {
		// Unlike substituteProperties, every '%' flips the state, so an unknown name is copied as
		// "%name%" and the next '%' opens a new name.
		placeholder = !placeholder;	// true after an opening %
		if ( placeholder) {
			buff.append( source.substring( offset, end));
		} else {
			/* Extract the property name, and attempt a match.
			 */
			propName = source.substring( offset, end);

			// Names already being expanded are not expanded again.
			if ( stack.search( propName) < 0) {
				val = replacements.getProperty( propName);
				if ( val != null) {
					// Push this name while expanding its value (avoids self-recursion).
					stack.push( propName);
					// The value is expanded with the same stack, so it must be pushed before this
					// call and popped after it. A value may itself contain further %name%
					// references.
					val = substituteNested( val, replacements, stack, removeUnknown);
					stack.pop();
					buff.append( val);
					continue;
				}
				// Only names that are not being expanded are dropped. A name found on the stack is
				// always kept as "%name%", even when removeUnknown is set.
				if ( removeUnknown) {
					continue;
				}
			}
			// Keep the %name% as written.
			buff.append( source.substring( offset -1, end +1));
		}
	} // end for()

	// Add remaining suffix, note where end is on the final pass
	if ( placeholder) {
		// An unmatched '%' at the end is put back so it is copied as text.
		offset--;
	}
	buff.append( source.substring( offset));

	return( buff.toString());
}


/** Expands the %name% references in every value of props against defaultProps,
 nested references included, and stores the results back into props.*/
public static void expandAll( final Properties props, final Properties defaultProps) {
	if ( defaultProps == null) {
		return;
	}
	final Stack stack = new Stack();
	for ( java.util.Enumeration en = props.keys(); en.hasMoreElements(); ) {
		final String key = (String) en.nextElement();
		// Each value is expanded against defaultProps only, with a fresh stack for each key.
		props.setProperty( key, substituteNested( props.getProperty( key), defaultProps, stack, false));
		stack.clear();
	}
}


public static String substituteDollarProperties(
		String source,
		final Properties replacements) {
	if ( replacements == null) {
		return( source);
	}

	String val;
	StringBuffer b;
	int offset, dollarPos, endPos;

	offset = 0;
	b = new StringBuffer();
	// The loop stops at the first "${" that has no later '}', and the rest is copied unchanged.
	// Substituted values are not scanned again, because offset moves past the '}'.
	for( ; (( dollarPos=source.indexOf( "${", offset)) >= 0)
			&& (( endPos=source.indexOf( '}', dollarPos)) >= 0);
			offset=(1+endPos)) {

		// Get the preface-string (including interspersed dollars), try
		// to match property with whitespace trimmed.
		b.append( source.substring( offset, dollarPos));
		// The name between "${" and "}" is trimmed, so "${ x }" looks up "x".
		if (( val=replacements.getProperty( source.substring( dollarPos +2, endPos).trim())) != null) {
			b.append( val);
		} else {
			// Non-matching ${expressions} are not mangled
			b.append( source.substring( dollarPos, endPos +1));
		}
	} // end for()

	// Append the last group after the LAST ${} group.
	b.append( source.substring( offset));

	return( b.toString());
}


public static String trimToNull( String s) {
	if (s != null ) {
		s = s.trim();
		// A string of only whitespace becomes null, as does a null input.
		if (s.length() == 0) {
			s = null;
		}
	}
	return s;
}


public static String trimLeading( String s) {
	int len = s.length();
	int begin;
	char ch;

	for ( begin=0; begin < len;) {
		ch = s.charAt( begin);
		if ( !Character.isWhitespace( ch)) {
			break;
		}
		begin++;
	}
	return s.substring( begin);
}

	
public static String trimTrailing( String s) {
	int len = s.length();
	int end;
	char ch;

	end = len;
	while ( --end >= 0) {
		ch = s.charAt( end);
		if ( !Character.isWhitespace( ch)) {
			break;
		}
	}
	// An all-whitespace string leaves end at -1 and gives "".
	return s.substring( 0, end + 1);
}


public static String trimChars( String s, String chars) {
	int ix, begin, end, len;
	char ch;

	len = s.length();
	begin = 0;
	for ( ix=0; ix < len; ix++) {
		ch = s.charAt( ix);
		if ( chars.indexOf( ch) < 0) {
			break;
		}
		++begin;
	}
	// Whole string consists of trimmed chars
	if ( begin >= len) {
		return EMPTY;
	}

	// Example: "--ab-" with "-" gives begin 2 and one trailing char, so end is 4 and the result is
	// "ab".
	end = 0;
	for ( ix=len; --ix >= 0;) {
		ch = s.charAt( ix);
		if ( chars.indexOf( ch) < 0) {
			break;
		}
		++end;
	}
	end = len -end;	// end is one past last non-matching char; conv count to index

	// No leading or trailing characters? Return source
	if (( end - begin) >= len) {
		return s;
	}
	return s.substring( begin, end);
}


/** Reformats a string to reflow the paragraphs. Runs of whitespace are collapsed
to single spaces. A single line break becomes one newline; two or more
line breaks in a row become an empty line (paragraph break).
@param trimLeading Is whitespace before the first non-blank character dropped.
@param trimTrailing Is whitespace after the last non-blank character dropped.
@return A String with all the paragraphs reflowed.*/
public static String reflowParagraphs(
		String source,
		boolean trimLeading,
		boolean trimTrailing) {
	char ch;
	StringBuffer b;
	int newlineCnt, offset, len;
	boolean pendingSpace, canStartWithSpace;

	b = new StringBuffer();
	newlineCnt = 0;
	pendingSpace = false;
	// While this is false, breaks and spaces are suppressed, so leading whitespace disappears when
	// trimLeading is set.
	canStartWithSpace = !trimLeading;

	len = source.length();
	for ( offset=0; offset < len; offset++) {
		ch = source.charAt(offset);

		if ( ch == '\n') {
			newlineCnt++;
		} else if ( Character.isWhitespace( ch)) {
			// Collapse all (non-newline) spaces into a single space
			pendingSpace = true;
		} else {
			// Got a char to emit, emit any deferred break or space first
			if ( newlineCnt > 0) {
				// One newline stays a newline, and two or more become one blank line. A space
				// before or after the break is discarded, so "  a \n\n\n b  c" gives "a\n\nb c".
				if ( canStartWithSpace) {
					b.append( '\n');
					if ( newlineCnt > 1) {
						b.append( '\n');
					}
				}
				newlineCnt = 0;
				pendingSpace = false;	// Override space at eol/eop boundary
			} else if ( pendingSpace) {
				if ( canStartWithSpace) {
					b.append( ' ');
				}
				pendingSpace = false;
			}
			b.append(ch);
			canStartWithSpace = true;
		}
	} // end for()

	// Keep any pending whitespace at the end unless trimming it.
	if ( !trimTrailing && canStartWithSpace) {
		// Trailing whitespace is emitted only when trimTrailing is off and something has been
		// written, or leading whitespace is kept.
		if ( newlineCnt > 0) {
			b.append( '\n');
			if ( newlineCnt > 1) {
				b.append('\n');
			}
		} else if ( pendingSpace) {
			b.append(' ');
		}
	}

	return( b.toString());
}


/** Convenience call that invokes the other peer method with all arguments set to the
one supplied.*/
public static String reflowParagraphs(
		String source,
		boolean trimStartEndWhitespace
		) {
	return reflowParagraphs(
		source, trimStartEndWhitespace, trimStartEndWhitespace);
}


/** Convenience call that invokes the other peer method with all arguments set true.*/
public static String reflowParagraphs(
		String source
		) {
	return reflowParagraphs( source, true, true);
}


public static String stripWhitespace(String s) {
	StringBuffer b = new StringBuffer();
	char ch;
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		ch = s.charAt(ix);
		if ( !Character.isWhitespace( ch)) {
			b.append(ch);
		}
	}
	return b.toString();
}


/** Wraps the text into lines of at most lineLen characters. Words longer
 than a line are split.*/
public static String wrap(
		String source,
		final int lineLen) {
	int len, pos, cursor, width, spaces;
	char ch;
	StringBuffer buff, line;

	len = source.length();
	// Text that already fits is returned as is, so its newlines, tabs and runs of spaces are not
	// touched.
	if ( len <= lineLen) {
		return( source);
	}

	buff = new StringBuffer();
	line = new StringBuffer();
	pos = 0;
	while ( pos < len) {
		cursor = 0;	// length of the current line

		lineLoop:
		while ( pos < len) {
			spaces = 0;

			wordLoop:
			while( true) {
				// Count whitespace before the next word
				if ( pos < len) {
					ch = source.charAt( pos);
					// A newline always ends the current line, and the whitespace before it is
					// dropped.
					if ( ch == '\n') {	// hard break ends the line
						pos++;
						break;
					}
					if ( Character.isWhitespace( ch)) {
						spaces++;
						pos++;
						continue;
					}
				}

				// Whitespace alone would fill the line
				if (( cursor > 0) && (( cursor + spaces) >= lineLen)) {
					// The line ends before whitespace that would reach lineLen, and that
					// whitespace is dropped. For example, wrap("aaa bbb ccc", 7) gives "aaa
					// bbb\nccc".
					break;
				}

				// find length of word to append
				width = 0;
				for ( ; ( pos < len) && !Character.isWhitespace( source.charAt( pos)); pos++) {
					width++;
					if (( cursor + spaces + width) > lineLen) {
						// Only a word that starts a line is split. wrap("abcdefghij", 4) gives
						// "abcd", "efgh", "ij". Otherwise pos is rewound so the whole word starts
						// the next line.
						if ( cursor == 0) {
							// Word is longer than a line: emit what fits
							width--;
							line.append( source.substring( pos - width, pos));
							cursor += width;
							break wordLoop;
						}
						// Word doesn't fit: move it to the next line
						pos -= width - 1;
						break wordLoop;
					}
				}

				// The skipped whitespace is written as that many plain spaces, so a tab counts as
				// one column. Whitespace at the start of a line is dropped.
				if ( width > 0) {
					// The word fits: add the preceding whitespace unless at line start
					if ( cursor > 0) {
						while( --spaces >= 0) {
							line.append( ' ');
						}
					}

					line.append( source.substring( pos - width, pos));
					cursor = line.length();
				}
				continue lineLoop;
			} // end wordLoop
			break;
		} // end lineLoop

		if ( buff.length() > 0) {
			buff.append( '\n');
		}
		buff.append( line.toString());
		line.setLength(0);
	}

	return buff.toString();
}


public static String padLeft(String source, char padWithChar, int pad) {
	// pad is the total width, not the amount added: padLeft("7", '0', 3) gives "007".
	if ( source.length() >= pad) {
		return source;
	}
	StringBuffer b;
	b = new StringBuffer( pad);
	b.append( repeat( padWithChar, pad - source.length()));
	b.append( source);
	return( b.toString());
}


public static String padRight( String source, char padWithChar, int pad) {
	if ( source.length() >= pad) {
		return source;
	}
	StringBuffer b;
	b = new StringBuffer( pad);
	b.append( source);
	b.append( repeat( padWithChar, pad - source.length()));
	return b.toString();
}


public static String indent( String s, int indent) {
	StringBuffer b = new StringBuffer();
	String start = repeat( ' ', indent);
	// Every line gets the indent, including empty ones, and no trailing newline is added.
	Vector v = splitOnChar( s, '\n', false);
	int ix;
	for ( ix=0; ix < v.size(); ix++) {
		if ( ix > 0) {
			b.append( '\n');
		}
		b.append(start).append( (String) v.get(ix));
	}
	return b.toString();
}


public static String doubleToString( double d) {
	String s = String.valueOf(d);	// Convert integers
	// Only a trailing ".0" is cut: 3.0 gives "3", while "1.0E10" is kept.
	if ( s.endsWith( ".0")) {
		s = s.substring( 0, s.length() -2);
	}
	return s;
}


public static String floatToString( float val) {
	String s = String.valueOf(val);	// Convert integers
	if ( s.endsWith( ".0")) {
		s = s.substring( 0, s.length() -2);
	}
	return s;
}


public static double parseDouble( String s, double valIfFail) {
	try {
		return Double.parseDouble( s);
	} catch ( NumberFormatException x) {
		return valIfFail;
	}
}


public static int parseInt( String s, int valIfFail) {
	try {
		return( Integer.parseInt( s));
	} catch ( NumberFormatException x) {
		return valIfFail;
	}
}

public static float parsePercentageFloat( String s, float valIfFail) {
	int pos;

	// Get the number portion before the '%'
	pos = s.indexOf( '%');
	// At least one character must come before the '%'. "50%" gives 50.0, and "50" with no '%'
	// gives valIfFail.
	if ( pos > 0) {
		try {
			return Float.parseFloat( s.substring( 0, pos));
		} catch ( NumberFormatException x) {
			return valIfFail;
		}
	}
	return valIfFail;
}


public static String decodeNumericEntities( String s) {
	// & # digits ;
	StringBuffer b = new StringBuffer();
	char ch;
	int prev=0, pos, semiPos;

	while (( pos=s.indexOf( "&#", prev)) >= 0) {
		b.append(s.substring( prev, pos));
		prev = pos + 2;
		semiPos = s.indexOf( ';', prev);
		// Only 1 to 3 decimal digits are decoded, so "&#65;" gives 'A' and "&#1000;" stays as
		// text.
		if (( semiPos > prev) && (( semiPos - prev) <= 3)) {
			try{
				ch = (char) Integer.parseInt( s.substring( prev, semiPos));
				b.append( ch);
				prev = semiPos + 1;
				continue;
			} catch ( NumberFormatException f) {
			}
		}
		// Not numeric; pass through
		b.append( "&#");
		// After a failed match, scanning resumes just after "&#", which is copied unchanged.
		prev = pos + 2;
	}
	// return remaining suffix
	b.append( s.substring( prev));

	return b.toString();
}


public static String unescapeJava( String s, boolean isStrict) throws IllegalArgumentException {
	StringBuffer b = new StringBuffer();
	char x;

	boolean escapesPending = false;
	chars:
	for ( int ix=0, len=s.length(); ix < len; ix++) {
		x = s.charAt(ix);
		if (escapesPending) {
			escapesPending = false;
			switch( x) {
				case 'b':
					x = (char) 0x8;	// backspace
					break;
				case 'f':
					x = (char) 0xC;
					break;
				case 'n':
					x = (char) 0xA;
					break;
				case 'r':
					x = (char) 0xD;
					break;
				case 't':
					x = (char) 0x9;
					break;
				case 'u': // unicode escapes: must have 4 HEX digits
					final StringBuffer unicodeChars = new StringBuffer();
					unicodeChars.append( x);

					int code = 0;
					for ( int ux=0; ux < 4; ux++) {
						if ((++ix) >= len) {	// Illegal - index past end
							if ( isStrict) {
								throw new IllegalArgumentException(
									format( INVALID_ESCAPE,
										( unicodeChars.toString())));
							}
							b.append( unicodeChars.toString());
							continue chars;
						}
						final char y = s.charAt(ix);
						unicodeChars.append(y);
						final int digiVal = Character.digit( y, 16);	// HEX is 16
						if ( digiVal < 0) {
							if ( isStrict) {
								throw new IllegalArgumentException(
									format( INVALID_ESCAPE,
										( unicodeChars.toString())));
							}
							b.append( unicodeChars.toString());
							continue chars;
						}
						code = ( code << 4) | digiVal;
					}
					x = (char) code;
					break;

				case '"':
				case '\'':
				case '\\':
					break;

				default:
					if ( isStrict) {
						throw new IllegalArgumentException(
							format( INVALID_ESCAPE,
								String.valueOf(x)));
					}
					// In lenient mode an unknown escape keeps just the character, so "\q" gives
					// "q".
					break;
			} // end switch
		} else if ( x == '\\') {
			escapesPending = true;
			// A backslash at the very end of the input is dropped.
			continue;    // Eat escape on first pass
		}
		b.append( x);
	} // end for

	return( b.toString());
}


public static String unescapeJavaLenient( String s) {
	try {
		return unescapeJava( s, false);
	} catch ( IllegalArgumentException bogus) {
		// ignore
	}
	// Any IllegalArgumentException returns the input unchanged.
	return s;
}


/** Replaces each element of the array with its interned form.*/
public static String[] internAll( String names[]) {
	// The array is changed in place, and the same array is returned.
	for ( int ix=names.length; --ix >= 0; ) {
		names[ix] = names[ix].intern();
	}
	return names;
}


/** Finds s (by identity after interning) in an array of interned names;
 returns 0 if not found.*/
public static int indexOfName( String s, String names[]) {
	if ( s != null) {
		String interned = s.intern();
		for ( int ix=names.length; --ix >= 0; ) {
			// Matching is by identity, so names must already be interned, for example through
			// internAll. Scanning from the end means a duplicate name gives its highest index.
			if ( interned == names[ix]) {
				return ix;
			}
		}
	}
	// A miss returns 0, which cannot be told apart from a match at index 0.
	return 0;
}


/** Finds s (by identity after interning) in an array of interned names;
 returns valIfMissing if not found.*/
public static int indexOfName( String s, String names[], int valIfMissing) {
	if ( s != null) {
		String interned = s.intern();
		for ( int ix=names.length; --ix >= 0; ) {
			if ( interned == names[ix]) {
				return ix;
			}
		}
	}
	return valIfMissing;
}


/** Finds s in names, ignoring case; returns valIfMissing if not found.*/
public static int indexOfIgnoreCase( String s, String names[], int valIfMissing) {
	if ( s != null) {
		// The scan runs from the end, so a duplicate name gives its highest index.
		for ( int ix=names.length; --ix >= 0; ) {
			if ( s.equalsIgnoreCase( names[ix])) {
				return ix;
			}
		}
	}
	return valIfMissing;
}


/** Returns the value paired with the interned name s, or valIfMissing.*/
public static int lookupValue( String s, String names[], int values[], int valIfMissing) {
	if ( s != null) {
		String interned = s.intern();
		for ( int ix=names.length; --ix >= 0; ) {
			if ( interned == names[ix]) {
				// values must be at least as long as names and is read at the matching name's
				// index.
				return values[ix];
			}
		}
	}
	return valIfMissing;
}


public static String lookupName( int val, String names[], int values[]) {
	int ix, len;

	// Values are scanned from the end, so a duplicate gives its highest index. If nothing matches,
	// ix stays 0 and names[0] is returned.
	for ( ix=0, len=values.length; --len >= 0; ) {
		if ( values[len] == val) {
			ix = len;
			break;
		}
	}
	return( names[ix]);
}


public static boolean startsWithAny( String s, String prefixes[]) {
	// Prefixes are tried from the end of the array, so the last matching entry is the one found.
	for ( int ix=prefixes.length; --ix >= 0; ) {
		if ( s.startsWith( prefixes[ix])) {
			return true;
		}
	}
	return false;
}


public static boolean startsWithIgnoreCase( String s, String beginsWith) {
	if ( s.length() < beginsWith.length()) {
		return false;
	}
	for ( int ix=beginsWith.length(); --ix >= 0; ) {
		if ( Character.toLowerCase( s.charAt( ix)) != Character.toLowerCase( beginsWith.charAt( ix))) {
			return false;
		}
	}
	return true;
}


public static String findStartingWith( String s, String prefixes[]) {
	// Returns the prefix from the array, not a part of s. When several prefixes match, the last
	// entry in the array wins.
	for ( int ix=prefixes.length; --ix >= 0; ) {
		if ( s.startsWith( prefixes[ix])) {
			return prefixes[ix];	// NOT matched string
		}
	}
	return null;
}


public static int indexOfStartingWith( String s, String prefixes[]) {
	for ( int ix=prefixes.length; --ix >= 0; ) {
		if ( s.startsWith( prefixes[ix])) {
			return ix;	// index OF match
		}
	}
	return -1;
}


public static int longestPrefixIndex( String s, String prefixes[]) {
	String prefix;
	int longestIx=-1, longestLen=0;

	for ( int ix=prefixes.length; --ix >= 0; ) {
		prefix = prefixes[ix];
		// The strict comparison keeps the higher index when two matching prefixes are equally
		// long. An empty prefix never counts, and -1 means no match.
		if ( s.startsWith( prefix) && (prefix.length() > longestLen)) {
			longestLen = prefix.length();
			longestIx = ix;
		}
	}
	return longestIx;
}


public static int commonPrefixLength( String s1, String s2) {
	// Example: "abcd" and "abxy" give 2. When one string is a prefix of the other, the shorter
	// length is returned.
	int len = Math.min(s1.length(), s2.length());
	for ( int mismatch=0; mismatch < len; mismatch++) {
		if ( s1.charAt( mismatch) != s2.charAt( mismatch)) {
			return mismatch;
		}
	}
	return len;
}


public static String findEndingWith( String s, String[] postfixes) {
	for ( int ix=postfixes.length; --ix >= 0; ) {
		if ( s.endsWith( postfixes[ix])) {
			return postfixes[ix];
		}
	}
	return null;
}


public static boolean containsAny( String s, String[] searchStrings) {
	for ( int i=0; i < searchStrings.length; i++) {
		if ( s.indexOf( searchStrings[i]) >= 0) {
			return true;
		}
	}
	return false;
}


public static int indexOfAny( String s, String[] searchStrings) {
	int matchIndex, searchLimit;

	searchLimit = Integer.MAX_VALUE;
	for ( int i=0; i < searchStrings.length; i++) {
		// An empty search string matches at 0.
		matchIndex = s.indexOf( searchStrings[i]);
		if (( matchIndex >= 0) && (searchLimit > matchIndex)) {
			searchLimit = matchIndex;
		}
	}
	return ( (searchLimit != Integer.MAX_VALUE) ? searchLimit : -1);
}


/** Folds the case of a setting value: the whole string is lower-cased.*/
public static String changeCase( String s) {
	return s.toLowerCase();
}


public static String capitalizeWords( String s) {
	StringBuffer b;
	Vector v;
	String word;
	int ix, count;

	b = new StringBuffer();
	// Words are split on ' ' only, and empty pieces are dropped, so runs of spaces collapse to one
	// while tabs stay inside words.
	v = splitOnCharTrimmed( s, ' ');
	for ( ix=0, count=v.size(); ix < count; ix++) {
		word = (String) v.get( ix);
		if ( ix > 0) {
			b.append( ' ');
		}
		b.append( Character.toUpperCase( word.charAt( 0)));
		b.append( word.substring( 1));
	}
	return b.toString();
}


public static StringBuffer appendHexByte( StringBuffer b, byte val) {
	// The mask removes the sign extension of the byte, so (byte)0xA5 gives "a5".
	b.append( StringUtils.HEX_DIGITS[ (val >> 4) & 0x0F]);
	b.append( StringUtils.HEX_DIGITS[ val & 0x0F]);
	return( b);
}


public static StringBuffer appendHexChar( StringBuffer b, char val) {
    // Always four lowercase digits: 'A' gives "0041".
    b.append( StringUtils.HEX_DIGITS[ (val >> 12) & 0x0F]);
    b.append( StringUtils.HEX_DIGITS[ (val >> 8) & 0x0F]);
    b.append( StringUtils.HEX_DIGITS[ (val >> 4) & 0x0F]);
    b.append( StringUtils.HEX_DIGITS[ val & 0x0F]);
    return( b);
}


public static String toHex( byte[] array, int offset, int maxBytes) {
	int maxPlusOffset;
	StringBuffer b;

	b = new StringBuffer( 2 * array.length);
	// A negative offset means 0, and a negative maxBytes means the whole array. An offset past the
	// end gives "".
	if ( offset < 0) {
		offset = 0;
	}
	if ( maxBytes < 0) {
		maxBytes = array.length;
	}

	// Convert, and emit up to maxBytes past offset, or to array end.
	maxPlusOffset = offset + maxBytes;
	if ( (maxPlusOffset) > array.length) {
		maxPlusOffset = array.length;
	}
	for ( int lx=offset; lx < maxPlusOffset; lx++) {
		StringUtils.appendHexByte( b, array[lx]);
	}

	return( b.toString());
}


} // end class StringUtils
