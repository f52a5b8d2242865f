/*
 * Static text helpers for a UI layer, with no shared mutable state: searching, replacing and
 * removing text, escaping and unescaping markup and backslash sequences, joining and splitting,
 * whitespace handling, wrapping and padding, %-placeholder formatting, property expansion, number
 * parsing with defaults, and hex output. Several methods build on others here: the array split,
 * indent and capitalizeWords use splitOnChar, addTokens relies on the whitespace scanners, the
 * format overloads delegate to appendFormatted, unescape builds its error text with format, and
 * recursive expansion and expandAll share expandRecursive. Most methods call String methods on
 * their argument directly, so a null string fails there unless a method checks for it first.
 */
package com.syrenix.ui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public final class StringUtils
{
	/**
	 * A new instance rather than the literal, so comparing it to "" with == is false; compare with
	 * equals or check the length.
	 */
	public static final String EMPTY = new String();
	public static final String[] EMPTY_ARRAY = new String[0];
	public static final String DOT = ".";
	public static final String WILDCARD = "*";
	public static final String SEMICOLON = ";";
	public static final String UNKNOWN = "???";
	public static final String NULL_STRING = "null";
	public static final String PARAGRAPH_TAG = "<p>";

	/**
	 * Returns the first index at or after start whose character occurs anywhere in chars, or -1 if
	 * there is none; for example ("a,b;c", ",;", 2) gives 3.
	 */
	public static int indexOfAny(final String s,final String chars,final int start)
	{
		final int n=s.length();
		for (int i=start;i<n;i++)
			if (chars.indexOf(s.charAt(i))>=0) return i;
		return -1;
	}

	public static String replaceChar(final String s,final char c,final String with)
	{
		int i = 0;
		int j = s.indexOf(c);
		// The unchanged input object is returned when c does not occur, so no buffer is built in
		// that case.
		if (j<0) return s;
		StringBuffer result = new StringBuffer();
		while (true)
		{
			// Each piece between occurrences is copied and followed by the replacement; for
			// example ("a.b.c", '.', "::") gives "a::b::c".
			result.append(s.substring(i,j));
			result.append(with);
			i = j + 1;
			j = s.indexOf(c,i);
			if (j<0) break;
		}
		result.append(s.substring(i));
		return result.toString();
	}

	/**
	 * Unlike replaceChar this always builds a new string; each character found in chars is
	 * replaced by the whole of with.
	 */
	public static String replaceChars(final String s,final String chars,final String with)
	{
		final char[] a = s.toCharArray();
		StringBuffer result = new StringBuffer();
		for (int i=0;i<a.length;i++)
		{
			final char c = a[i];
			if (chars.indexOf(c)>=0) result.append(with);
			else result.append(c);
		}
		return result.toString();
	}

	/**
	 * Only consecutive copies at the very start are replaced, one with per copy: ("    x", "  ",
	 * "\t") gives "\t\tx", while copies later in the string are left alone.
	 */
	public static String replaceLeadingRepeats(final String s,final String repeat,final String with)
	{
		final int n = repeat.length();
		int i = 0;
		StringBuffer result = new StringBuffer();
		while (s.startsWith(repeat,i))
		{
			result.append(with);
			i += n;
		}
		result.append(s.substring(i));
		return result.toString();
	}

	public static String replaceString(final String s,final String from,final String to)
	{
		final int n = from.length();
		int i = 0;
		int j = s.indexOf(from);
		if (j<0) return s;
		StringBuffer result = new StringBuffer();
		while (true)
		{
			result.append(s.substring(i,j));
			result.append(to);
			// The scan resumes after the match, so matches do not overlap and inserted text is
			// never rescanned: ("aaa", "aa", "b") gives "ba".
			i = j + n;
			j = s.indexOf(from,i);
			if (j<0) break;
		}
		result.append(s.substring(i));
		return result.toString();
	}

	public static String replaceFirstN(final String s,final String from,final String to,int n)
	{
		final int incr = from.length();
		int i = 0;
		StringBuffer result = new StringBuffer();
		// At most n replacements are made, left to right; n of zero or less returns a copy, and
		// ("a-b-c-d", "-", "+", 2) gives "a+b+c-d".
		while (n>0)
		{
			final int j = s.indexOf(from,i);
			if (j<0) break;
			result.append(s.substring(i,j));
			result.append(to);
			i = j + incr;
			n--;
		}
		result.append(s.substring(i));
		return result.toString();
	}

	public static String replaceIgnoreCase(final String s,final String from,final String to)
	{
		int i = 0;
		// Matches are found in an uppercased copy while text is cut from s, so indexes from one
		// are used on the other; this keeps the original casing of unmatched text and relies on
		// uppercasing leaving the length unchanged.
		String search = new String(s).toUpperCase();
		String key = new String(from).toUpperCase();
		int j = search.indexOf(key);
		if (j<0) return s;
		StringBuffer result = new StringBuffer();
		while (true)
		{
			result.append(s.substring(i,j)); // don't uppercase!
			result.append(to);
			i = j + from.length();
			j = search.indexOf(key,i);
			if (j<0) break;
		}
		result.append(s.substring(i));
		return result.toString();
	}

	/**
	 * Each from followed later by a start marker becomes to, the text between, then finish;
	 * ("x[b]y", "[", "<b>", "]", "</b>") gives "x<b>b</b>y".
	 */
	public static String replaceBetween(final String s,
		final String from,final String to,
		final String start,final String finish)
	{
		int i = 0;
		int j = s.indexOf(from);
		if (j<0) return s;
		StringBuffer result = new StringBuffer();
		while (true)
		{
			result.append(s.substring(i,j));
			final int k = s.indexOf(start,j+from.length());
			// A from with no start marker after it is copied unchanged together with everything
			// that follows, and the loop ends.
			if (k<0)
			{
				result.append(s.substring(j,s.length()));
				break;
			}
			result.append(to);
			result.append(s.substring(j+from.length(),k));
			result.append(finish);
			i = k + start.length();
			j = s.indexOf(from,i);
			if (j<0)
			{
				result.append(s.substring(i));
				break;
			}
		}
		return result.toString();
	}

	public static String replaceBetweenIgnoreCase(final String s,
		final String from,final String to,
		final String start,final String finish)
	{
		int i = 0;
		String search = new String(s).toUpperCase();
		String src = new String(from).toUpperCase();
		String upper = new String(start).toUpperCase();
		int j = search.indexOf(src);
		if (j<0) return s;
		StringBuffer result = new StringBuffer();
		while (true)
		{
			result.append(s.substring(i,j));
			// The end marker is searched in the uppercased copy too, so both markers match
			// regardless of case while the kept text keeps its case.
			final int k = search.indexOf(upper,j+from.length());
			if (k<0)
			{
				result.append(s.substring(j,s.length()));
				break;
			}
			result.append(to);
			result.append(s.substring(j+from.length(),k));
			result.append(finish);
			i = k + start.length();
			j = search.indexOf(src,i);
			if (j<0)
			{
				result.append(s.substring(i));
				break;
			}
		}
		return result.toString();
	}

	public static String removeChar(final String s,final char c)
	{
		// Returns s itself when c is absent; otherwise the pieces between occurrences are joined.
		int i = s.indexOf(c);
		if (i<0) return s;
		StringBuffer result = new StringBuffer();
		int j = 0;
		while (true)
		{
			result.append(s.substring(j,i));
			j = i + 1;
			i = s.indexOf(c,j);
			if (i<0) break;
		}
		result.append(s.substring(j));
		return result.toString();
	}

	public static String removeChars(final String s,final String chars)
	{
		final char[] a = s.toCharArray();
		StringBuffer result = new StringBuffer();
		for (int i=0;i<a.length;i++)
		{
			final char c = a[i];
			if (chars.indexOf(c)<0) result.append(c);
		}
		return result.toString();
	}

	public static String removeWhitespace(final String s)
	{
		StringBuffer result = new StringBuffer();
		for (int i=0,n=s.length();i<n;i++)
		{
			char c = s.charAt(i);
			// Uses Character.isWhitespace, so line breaks, tabs and other whitespace are removed
			// along with spaces.
			if (!Character.isWhitespace(c)) result.append(c);
		}
		return result.toString();
	}

	/**
	 * Each whitespace character becomes a plain space; outside quotes a run collapses to one
	 * space, inside quotes every space is kept: a, space, tab, space, b, then "x  y" in quotes
	 * gives a b followed by "x  y" with both spaces kept.
	 */
	public static String collapseWhitespace(final String s)
	{
		StringBuffer result = new StringBuffer();
		char before = 0;
		boolean quoted = false;
		char quoteChar = 0;
		for (int i=0,n=s.length();i<n;i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '"':
			case '\'':
				// Any quote character opens a quoted span, while only the same character not
				// directly after a backslash closes it.
				if (!quoted)
				{
					quoted = true;
					quoteChar = c;
				}
				else if (before!='\\' && c==quoteChar) quoted = false;
				break;
			default:
				if (!Character.isWhitespace(c)) break;
				// before holds the last character written, so a skipped whitespace character
				// leaves it at ' ' and the rest of the run is skipped too; one leading or trailing
				// space can remain.
				if (before==' ' && !quoted) continue;
				c = ' ';
				break;
			}
			result.append(c);
			before = c;
		}
		return result.toString();
	}

	public static String quoteWith(final String s,final char quote)
	{
		StringBuffer result = new StringBuffer();
		result.append(quote);
		for (int i=0,n=s.length();i<n;i++)
		{
			final char c = s.charAt(i);
			// Backslashes and the quote character get a backslash in front, which unescape
			// reverses: a, double quote, b becomes "a\"b" when wrapped in double quotes.
			if (c=='\\' || c==quote) result.append('\\');
			result.append(c);
		}
		result.append(quote);
		return result.toString();
	}

	public static String quote(final String s) { return quoteWith(s,'"'); }

	/**
	 * Appends to the given buffer and returns that same buffer for chaining; apostrophes are never
	 * escaped, and a non-breaking space becomes &nbsp;.
	 */
	public static StringBuffer appendEscapedXml(final StringBuffer sb,
		final String s,boolean showQuotes)
	{
		for (int i=0,n=s.length();i<n;i++)
		{
			final char c = s.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"':
				if (showQuotes) sb.append("&quot;");
				else sb.append(c);
				break;
			case '\u00a0': sb.append("&nbsp;"); break;
			default: sb.append(c);
			}
		}
		return sb;
	}

	public static String escapeHtml(final String s)
	{
		// Passes false for showQuotes, so double quotes stay literal in the result.
		return appendEscapedXml(new StringBuffer(),s,false).toString();
	}

	public static String escapeMarkup(final String s,
		boolean escapeAmp,
		boolean escapeQuot,
		boolean escapeControl,
		boolean escapeNonAscii)
	{
		final StringBuffer sb = new StringBuffer();
		for (int i=0,n=s.length();i<n;i++)
		{
			final char c = s.charAt(i);
			switch (c)
			{
			case '&':
				if (escapeAmp)
				{
					sb.append("&amp;");
					continue;
				}
				break;
			case '<':
				// The escapeAmp flag also controls angle brackets, so one flag switches all three
				// of &, < and >.
				if (escapeAmp)
				{
					sb.append("&lt;");
					continue;
				}
				break;
			case '>':
				if (escapeAmp)
				{
					sb.append("&gt;");
					continue;
				}
				break;
			case '"':
				if (escapeQuot)
				{
					sb.append("&quot;");
					continue;
				}
				break;
			default:
				// Characters 0 to 31 become "&#N;" only with escapeControl. From 127 up, letters
				// are kept unless escapeNonAscii, and all other characters are always written as
				// decimal references, for example 169 as "&#169;".
				if (c<127) // ASCII range: only control characters may be escaped
				{
					if (c>31 || !escapeControl) break;
				}
				else if (Character.isLetter(c) && !escapeNonAscii) break;
				sb.append("&#").append(Integer.toString(c)).append(';');
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Null elements are skipped without leaving an empty field, and the separator goes only
	 * between written elements: "a", null, "b" with ',' gives "a,b".
	 */
	public static String join(final Vector v,final char sep)
	{
		final StringBuffer sb = new StringBuffer();
		int nelems = 0;
		for (int i=0,n=v.size();i<n;i++)
		{
			Object obj = v.get(i);
			if (obj!=null)
			{
				if (nelems>0) sb.append(sep);
				sb.append(obj.toString());
				nelems++;
			}
		}
		return sb.toString();
	}

	public static String join(final Vector v,final String sep)
	{
		final StringBuffer sb = new StringBuffer();
		int nelems = 0;
		for (int i=0,n=v.size();i<n;i++)
		{
			final Object obj = v.get(i);
			if (obj!=null)
			{
				if (nelems>0) sb.append(sep);
				sb.append(obj.toString());
				nelems++;
			}
		}
		return sb.toString();
	}

	/**
	 * Same joining rules as the Vector overloads: nulls are left out, and toString gives each
	 * element's text.
	 */
	public static String join(final Object[] a,final char sep)
	{
		final StringBuffer sb = new StringBuffer();
		int nelems = 0;
		for (Object obj : a)
		{
			if (obj!=null)
			{
				if (nelems>0) sb.append(sep);
				sb.append(obj.toString());
				nelems++;
			}
		}
		return sb.toString();
	}

	public static String join(final Object[] a,final String sep)
	{
		final StringBuffer sb = new StringBuffer();
		int nelems = 0;
		for (Object obj : a)
		{
			if (obj!=null)
			{
				if (nelems>0) sb.append(sep);
				sb.append(obj.toString());
				nelems++;
			}
		}
		return sb.toString();
	}

	public static String joinRange(final Object[] a,final char sep,int start,int count)
	{
		final StringBuffer sb = new StringBuffer();
		int nelems = 0;
		// count limits the slots visited, nulls included, and the loop also stops at the array
		// end: {"a", null, "b", "c"} from 0 with count 3 gives "a,b".
		for (int i=start,n=a.length;--count>=0 && i<n;i++)
		{
			Object obj = a[i];
			if (obj!=null)
			{
				if (nelems>0) sb.append(sep);
				sb.append(obj.toString());
				nelems++;
			}
		}
		return sb.toString();
	}

	/**
	 * A null string yields an empty Vector; without trim, k separators give k+1 pieces, empty ones
	 * included: "a,,b" gives "a", "", "b", and with trim blank pieces are dropped, giving "a",
	 * "b".
	 */
	public static Vector splitOnChar(final String s,final char c,final boolean trim)
	{
		Vector list = new Vector();
		if (s!=null)
		{
			int start = 0;
			while (true)
			{
				final int next = s.indexOf(c,start);
				if (next<0) break;
				final String str = s.substring(start,next);
				if (trim)
				{
					final String trimmed = str.trim();
					if (trimmed.length()>0) list.addElement(trimmed);
				}
				else
					list.addElement(str);
				start = next + 1;
			}
			final String last = s.substring(start);
			if (trim)
			{
				final String lastTrimmed = last.trim();
				if (lastTrimmed.length()>0) list.addElement(lastTrimmed);
			}
			else
				list.addElement(last);
		}
		return list;
	}
	
	public static Vector split(final String s,final String sep,final boolean trim)
	{
		Vector list = new Vector();
		if (s!=null)
		{
			int start = 0;
			while(true)
			{
				final int next = s.indexOf(sep,start);
				if (next<0) break;
				final String str = s.substring(start,next);
				if (trim)
				{
					final String trimmed = str.trim();
					if (trimmed.length()>0) list.addElement(trimmed);
				}
				else
					list.addElement(str);
				// The next search starts after the whole separator, so separators never overlap.
				start = next + sep.length();
			}
			final String last = s.substring(start);
			if (trim)
			{
				final String lastTrimmed = last.trim();
				if (lastTrimmed.length()>0) list.addElement(lastTrimmed);
			}
			else
				list.addElement(last);
		}
		return list;
	}

	/**
	 * Splits at whichever delimiter occurs first from the current position; each delimiter's text
	 * comes from toString, and with no usable delimiters the whole string is one element.
	 */
	public static Vector splitAny(final String s,Object[] delims,boolean trim)
	{
		Vector list = new Vector();
		if (s!=null)
		{
			if (delims==null) delims = ArrayUtil.EMPTY_ARRAY;
			int start = 0;
			while (true)
			{
				int next = Integer.MAX_VALUE;
				String indelim = null;
				// The earliest match wins; on a tie the delimiter earlier in the array wins. Null
				// and empty delimiters are skipped, and a null array falls back to
				// ArrayUtil.EMPTY_ARRAY.
				for (int i=0;i<delims.length;i++)
					if (delims[i]!=null)
					{
						String delim = delims[i].toString();
						if (delim.length()>0)
						{
							final int j = s.indexOf(delim,start);
							if (j>=0 && next>j)
							{
								next = j;
								indelim = delim;
							}
						}
					}
				if (indelim==null)
				{
					final String str = s.substring(start);
					if (trim)
					{
						final String trimmed = str.trim();
						if (trimmed.length()>0) list.addElement(trimmed);
					}
					else
						list.addElement(str);
					break;
				}
				else
				{
					final String str = s.substring(start,next);
					if (trim)
					{
						final String trimmed = str.trim();
						if (trimmed.length()>0) list.addElement(trimmed);
					}
					else
						list.addElement(str);
					// Skipping the chosen delimiter's own length lets delimiters of different
					// lengths be mixed: "a;b,c" with {",", ";"} gives "a", "b", "c".
					start = next + indelim.length();
				}
			}
		}
		return list;
	}

	public static String[] split(final String s,final char sep,final boolean trim)
	{
		final Vector list = splitOnChar(s,sep,trim);
		String[] a = new String[list.size()];
		// Same pieces as splitOnChar; a null string gives an empty array.
		return (String[])list.toArray(a);
	}

	/**
	 * Appends the whitespace-separated tokens between start and end to list and returns that same
	 * list; "  ab cd " from 0 to 99 adds "ab" and "cd", as end is clamped to 8.
	 */
	public static Vector addTokens(Vector list,String s,int start,int end)
	{
		if (end>s.length()) end = s.length();
		while (true)
		{
			start = nextNonWhitespaceBounded(s,start,end);
			int next = indexOfWhitespace(s,start,end);
			if (next<0) break;
			list.add(s.substring(start,next));
			start = next;
		}
		// The last token ends at end rather than at whitespace, so a token running up to end is
		// still added.
		if (start<end) list.add(s.substring(start,end));
		return list;
	}

	public static Vector addTokens(Vector list,String s,int start)
	{
		while (true)
		{
			start = skipWhitespace(s,start);
			int next = indexOfWhitespace(s,start);
			if (next<0) break;
			list.add(s.substring(start,next));
			start = next;
		}
		// A token reaching the end of the string has no whitespace after it and is added here.
		if (start<s.length()) list.add(s.substring(start));
		return list;
	}

	public static boolean isBlank(final String s)
	{
		if (s!=null)
		{
			// Checks one character from each end per pass, moving inward; null and empty strings
			// count as blank.
			for (int i=0,n=s.length();i<n;)
			{
				if (!Character.isWhitespace(s.charAt(i++))) return false;
				if (!Character.isWhitespace(s.charAt(--n))) return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(final String s)
	{
		if (s!=null)
		{
			// The exact negation of isBlank: true as soon as either end finds a non-whitespace
			// character.
			for (int i=0,n=s.length();i<n;)
			{
				if (!Character.isWhitespace(s.charAt(i++))) return true;
				if (!Character.isWhitespace(s.charAt(--n))) return true;
			}
		}
		return false;
	}

	public static int nextNonWhitespaceBounded(final String s,final int start,int end)
	{
		final int n = s.length();
		if (end>n) end = n;
		for (int i=start;i<end;i++)
			if (!Character.isWhitespace(s.charAt(i))) return i;
		// With only whitespace in range the clamped end comes back, which addTokens treats as
		// having no token left.
		return end;
	}

	public static int skipWhitespace(final String s,int start)
	{
		final int n = s.length();
		for (int i=start;i<n;i++)
			if (!Character.isWhitespace(s.charAt(i))) return i;
		// Returns the string length when nothing but whitespace follows start.
		return n;
	}

	public static int indexOfWhitespace(final String s,int start,int end)
	{
		final int n = s.length();
		if (end>n) end = n;
		// Returns -1, not end, when no whitespace is found before the clamped end.
		for (int i=start;i<end;i++)
			if (Character.isWhitespace(s.charAt(i))) return i;
		return -1;
	}

	public static int indexOfWhitespace(final String s,int start)
	{
		final int n = s.length();
		for (int i=start;i<n;i++)
			if (Character.isWhitespace(s.charAt(i))) return i;
		return -1;
	}

	public static int indexOfWhitespace(final String s)
	{
		for (int i=0,n=s.length();i<n;i++)
			if (Character.isWhitespace(s.charAt(i))) return i;
		return -1;
	}

	public static String repeat(final String s,int n)
	{
		// A negative count acts as zero, giving an empty string.
		if (n<0) n = 0;
		StringBuffer result = new StringBuffer(n*s.length());
		while (--n>=0) result.append(s);
		return result.toString();
	}

	public static String repeat(final char c,int n)
	{
		if (n<0) n = 0;
		final StringBuffer result = new StringBuffer(n);
		while (--n>=0) result.append(c);
		return result.toString();
	}

	/**
	 * Appends to the given buffer in place and returns it; negative counts add nothing.
	 */
	public static StringBuffer appendRepeat(final StringBuffer sb,
		final char c,int n)
	{
		if (n<0) n = 0;
		while (--n>=0) sb.append(c);
		return sb;
	}

	/**
	 * Drops \r and \n and inserts a space where a break joined two pieces of text with no other
	 * whitespace written since the last visible character: "a\nb" gives "a b", and "a \nb" also
	 * gives "a b".
	 */
	public static String joinLines(final String s)
	{
		final StringBuffer sb = new StringBuffer();
		final int n = s.length();
		boolean newline = false,space = true;
		for (int i=0;i<n;i++)
		{
			final char c = s.charAt(i);
			if (c=='\n' || c=='\r') newline = true;
			else if (Character.isWhitespace(c))
			{
				sb.append(c);
				space = false;
			}
			else
			{
				if (newline && space) sb.append(' ');
				sb.append(c);
				newline = false;
				space = true;
			}
		}
		// A break after the last visible character still leaves one trailing space, and a break
		// before the first one a leading space.
		if (newline && space) sb.append(' ');
		return sb.toString();
	}

	public static String normalizeNewlines(final String s0)
	{
		// Every \r is dropped first, so a \r\n pair counts as one break and a lone \r disappears.
		final String s = removeChar(s0,'\r');
		final StringWriter str = new StringWriter();
		final PrintWriter out = new PrintWriter(str);
		int j = 0;
		int i = s.indexOf('\n',j);
		while (i>=0)
		{
			// println writes the platform line separator, so the result uses that in place of each
			// \n.
			out.println(s.substring(j,i));
			j = i + 1;
			i = s.indexOf('\n',j);
		}
		out.print(s.substring(j));
		return str.toString();
	}

	// Replaces %N% with the N-th (1-based) argument; other text is kept as is.
	public static StringBuffer appendFormatted(final StringBuffer sb,
		final String pattern,final String[] args)
	{
		// open flips at each '%'; text between an opening and closing '%' is a candidate argument
		// number, and no whitespace may surround it.
		boolean open = false;
		int i = 0;
		while (true)
		{
			final int j = pattern.indexOf('%',i);
			if (j<0) break;
			if (open)
			{
				final String s = pattern.substring(i,j);
				if (s.trim().length()==s.length())
					try
					{
						final int k = Integer.parseInt(s) - 1;
						if (k>=0 && k<args.length)
						{
							sb.append(args[k]);
							open = false;
							i = j + 1;
							continue;
						}
					}
					catch (NumberFormatException e) {}
				// A failed placeholder is written as '%' plus its text, and the closing '%'
				// becomes the next opening one: "%1% and %x%2%" with "A", "B" gives "A and %xB".
				sb.append(pattern.substring(i-1,j));
			}
			else
			{
				sb.append(pattern.substring(i,j));
				open = true;
			}
			i = j + 1;
		}
		// An unclosed '%' at the end is kept, so "50% off" comes back unchanged.
		if (open) i--;
		sb.append(pattern.substring(i));
		return sb;
	}

	public static String format(final String pattern,final String[] args)
	{
		return appendFormatted(new StringBuffer(),pattern,args).toString();
	}

	/**
	 * Each small overload wraps its arguments into an array, so %1% to %3% refer to them in order.
	 */
	public static String format(final String pattern,final String args0)
	{
		String[] args = {args0};
		return appendFormatted(new StringBuffer(),pattern,args).toString();
	}

	public static String format(final String pattern,final String args0,final String args1)
	{
		String[] args = {args0,args1};
		return appendFormatted(new StringBuffer(),pattern,args).toString();
	}

	public static String format(final String pattern,final String args0,final String args1,final String args2)
	{
		String[] args = {args0,args1,args2};
		return appendFormatted(new StringBuffer(),pattern,args).toString();
	}

	/**
	 * Single pass: %name% is replaced by the property value and the value itself is not scanned
	 * again; with a null props the input is returned unchanged.
	 */
	public static String expandProperties(final String s,final Properties props)
	{
		if (props==null) return s;
		final StringBuffer sb = new StringBuffer();
		boolean open = false;
		int i = 0;
		while (true)
		{
			final int j = s.indexOf('%',i);
			if (j<0) break;
			if (open)
			{
				final String s1 = s.substring(i,j);
				// Names with leading or trailing whitespace are never looked up and stay as
				// written.
				final boolean blank = s1.trim().length()==s1.length();
				String s2 = null;
				if (blank) s2 = props.getProperty(s1);
				if (s2!=null)
				{
					sb.append(s2);
					open = false;
				}
				else
					sb.append(s.substring(i-1,j));
			}
			else
			{
				sb.append(s.substring(i,j));
				open = true;
			}
			i = j + 1;
		}
		if (open) i--;
		sb.append(s.substring(i));
		return sb.toString();
	}

	public static String expandProperties(final String s,
		final Properties props,final boolean recursive)
	{
		if (recursive)
		{
			if (props==null) return s;
			// A fresh stack per call, so cycle tracking begins empty.
			return expandRecursive(s,props,new java.util.Stack());
		}
		else
			return expandProperties(s,props);
	}

	// The stack holds the names being expanded, to stop cyclic references.
	private static String expandRecursive(final String s,
		final Properties props,final java.util.Stack set)
	{
		int argCount = 0;
		final StringBuffer sb = new StringBuffer();
		int i = 0;
		while (true)
		{
			final int j = s.indexOf('%',i);
			if (j<0) break;
			// Parity of the '%' count replaces the open flag: every second '%' closes a name, so
			// after an unknown name the next '%' opens a new one, unlike the single-pass version.
			if (++argCount%2==0)
			{
				final String val = s.substring(i,j);
				// A name already being expanded is not looked up again; with a = "%a%" the inner
				// reference is copied literally, giving "%a%".
				if (set.search(val)<0)
				{
					final String value = props.getProperty(val);
					if (value!=null)
					{
						set.push(val);
						// The value is expanded with the name pushed, then popped, so a = "%b%!"
						// with b = "x" expands "%a%" to "x!".
						final String expanded = expandRecursive(value,props,set);
						set.pop();
						sb.append(expanded);
						i = j + 1;
						continue;
					}
				}
				// An unknown or cyclic name is copied with both of its '%' signs.
				sb.append(s.substring(i-1,j + 1));
			}
			else
				sb.append(s.substring(i,j));
			i = j + 1;
		}
		if (argCount%2!=0) i--;
		sb.append(s.substring(i));
		return sb.toString();
	}

	/**
	 * Each value in props is expanded using names looked up only in defaultProps and written back
	 * under its key; nothing happens when defaultProps is null.
	 */
	public static void expandAll(final Properties props,final Properties defaultProps)
	{
		if (defaultProps==null) return;
		final Stack set = new java.util.Stack();
		final Enumeration en = props.keys();
		while (en.hasMoreElements())
		{
			final String key = (String)en.nextElement();
			String val = props.getProperty(key);
			val = expandRecursive(val,defaultProps,set);
			props.setProperty(key,val);
			// The cycle stack is emptied after each key so one key's expansion does not affect the
			// next.
			set.clear();
		}
	}

	/**
	 * Null stays null, and a string that is empty after trimming also becomes null.
	 */
	public static String trimToNull(String s)
	{
		if (s!=null)
		{
			s = s.trim();
			if (s.length()==0) s = null;
		}
		return s;
	}

	/**
	 * Uses Character.isWhitespace, whereas String.trim strips every character up to U+0020.
	 */
	public static String trimLeading(String s)
	{
		int i = 0;
		final int n = s.length();
		while (i<n && Character.isWhitespace(s.charAt(i))) i++;
		return s.substring(i);
	}

	public static String trimTrailing(String s)
	{
		int i = s.length();
		while (--i>=0 && Character.isWhitespace(s.charAt(i)));
		// If everything is whitespace i ends at -1 and the result is empty.
		return s.substring(0,i + 1);
	}

	/**
	 * A whitespace run holding one \n becomes one newline, one holding two or more becomes two,
	 * and any other run becomes one space; \r counts as a space here.
	 */
	public static String normalizeWhitespace(String s,
		boolean trimLeading,boolean trimTrailing)
	{
		final StringBuffer sb = new StringBuffer();
		final int n = s.length();
		// added stays 0 until the first visible character when leading whitespace is trimmed, so
		// no break or space is written before it.
		int added = trimLeading ? 0 : 1;
		int nlCount = 0;
		boolean space = false;
		for (int i=0;i<n;i++)
		{
			final char c = s.charAt(i);
			if (c=='\n') nlCount++;
			else if (Character.isWhitespace(c)) space = true;
			else
			{
				if (nlCount>0)
				{
					if (added>0)
					{
						sb.append('\n');
						if (nlCount>1) sb.append('\n');
					}
					nlCount = 0;
					space = false;
				}
				else if (space)
				{
					if (added>0) sb.append(' ');
					space = false;
				}
				sb.append(c);
				added = 1;
			}
		}
		// The final run is dropped when trimTrailing is set: "  a \n\n\n b  c " gives "a\n\nb c".
		if (!trimTrailing)
		{
			if (nlCount>0)
			{
				sb.append('\n');
				if (nlCount>1) sb.append('\n');
			}
			else if (space)
				sb.append(' ');
		}
		return sb.toString();
	}

	public static String normalizeWhitespace(String s)
	{
		return normalizeWhitespace(s,true,true);
	}

	public static String wrapText(final String s,final int lineLen)
	{
		final int n = s.length();
		// Text no longer than lineLen is returned unchanged, including any line breaks.
		if (n<=lineLen) return s;
		final StringBuffer sb = new StringBuffer();
		final StringBuffer word = new StringBuffer();
		int i = 0;
		while (i<n)
		{
			int linePos = 0;
			lineLoop:
			while (i<n)
			{
				int spaceCount = 0;
				while (i<n)
				{
					final char c = s.charAt(i);
					if (c=='\n') { i++; break lineLoop; }
					if (Character.isWhitespace(c))
						spaceCount++;
					else
						break;
					i++;
				}
				// A line ends once the pending whitespace would reach lineLen, and that whitespace
				// is dropped rather than carried to the next line.
				if (linePos>0 && (linePos + spaceCount)>=lineLen) break;
				int wordLen = 0;
				for (;i<n && !Character.isWhitespace(s.charAt(i));i++)
				{
					wordLen++;
					if (linePos + spaceCount + wordLen>lineLen)
					{
						// a word longer than the line is cut, otherwise it moves to the next line
						if (linePos==0)
						{
							wordLen--;
							// The cut keeps the lineLen characters before i, and i stays on the
							// overflow character, so "abcdefgh" at 5 gives "abcde\nfgh".
							word.append(s.substring(i-wordLen,i));
							linePos += wordLen;
						}
						else
							i -= wordLen;
						break lineLoop;
					}
				}
				if (wordLen>0)
				{
					// Whitespace between words on one line is kept as that many plain spaces,
					// while whitespace at the start of a line is skipped.
					if (linePos>0) appendRepeat(word,' ',spaceCount);
					word.append(s.substring(i-wordLen,i));
					linePos = word.length();
				}
			}
			if (sb.length()>0) sb.append('\n');
			sb.append(word.toString());
			word.setLength(0);
		}
		return sb.toString();
	}

	public static String leftPad(final String s,final char c,final int min)
	{
		// Never truncates: a string already at least min long comes back unchanged; ("7", '0', 3)
		// gives "007".
		if (s.length()>=min) return s;
		return new StringBuffer(min).
			append(repeat(c,min-s.length())).append(s).toString();
	}

	public static String rightPad(final String s,final char c,final int min)
	{
		if (s.length()>=min) return s;
		return new StringBuffer(min).
			append(s).append(repeat(c,min-s.length())).toString();
	}

	public static String indent(String s,int n)
	{
		StringBuffer sb = new StringBuffer();
		// Every line gets the prefix, even empty ones and the piece after a trailing newline:
		// ("a\n", 2) gives "  a\n  ".
		final String indent = repeat(' ',n);
		final Vector v = splitOnChar(s,'\n',false);
		for (int i=0;i<v.size();i++)
		{
			if (i>0) sb.append('\n');
			sb.append(indent).append((String)v.get(i));
		}
		return sb.toString();
	}

	public static String doubleToString(double d)
	{
		String str = String.valueOf(d);
		// Only a ".0" ending is cut, so 3.0 gives "3" while 1.0E10 keeps its text as is.
		if (str.endsWith(".0")) str = str.substring(0,str.length()-2);
		return str;
	}

	public static String floatToString(float f)
	{
		String str = String.valueOf(f);
		if (str.endsWith(".0")) str = str.substring(0,str.length()-2);
		return str;
	}

	public static double parseDouble(String s,double def)
	{
		// Only NumberFormatException is caught; Double.parseDouble throws NullPointerException for
		// null, and that propagates.
		try { return Double.parseDouble(s); }
		catch (NumberFormatException e) {}
		return def;
	}

	public static int parseInt(String s,int def)
	{
		// Integer.parseInt reports null as a NumberFormatException, so null also returns def.
		try { return Integer.parseInt(s); }
		catch (NumberFormatException e) {}
		return def;
	}

	public static float parseFloat(String s,float def)
	{
		final int i = s.indexOf('%'); // For things like "150%".
		// Only text before a '%' after the first character is parsed, and it is not divided by
		// 100: "150%" gives 150.0, while "1.5" with no '%' gives def.
		if (i>0)
			try { return Float.parseFloat(s.substring(0,i)); }
			catch (NumberFormatException e) {}
		return def;
	}

	public static String unescapeNumericEntities(String s)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (true)
		{
			final int j = s.indexOf("&#",i);
			if (j<0) break;
			sb.append(s.substring(i,j));
			final int k = s.indexOf(';',j+2);
			// Only 1 to 3 decimal digits are accepted: "&#65;" gives 'A', while "&#1234;" and
			// "&#x41;" are copied as is.
			if (k>j+2 && k-j-2<=3)
				try
				{
					final String entity = s.substring(j+2,k);
					// The parsed value is cast straight to a char.
					sb.append((char)Integer.parseInt(entity));
					i = k + 1;
					continue;
				}
				catch (NumberFormatException e) {}
			// On failure "&#" is copied and scanning resumes right after it, so the rest of that
			// text is copied as is.
			sb.append("&#");
			i = j + 2;
		}
		sb.append(s.substring(i));
		return sb.toString();
	}

	/**
	 * %1% is filled by format with the escape text that failed, without its backslash.
	 */
	private static final String INVALID_ESCAPE_MESSAGE = "Invalid escape: '\\%1%'";

	public static String unescape(String s,boolean validate)
		throws IllegalArgumentException
	{
		final StringBuffer result = new StringBuffer();
		boolean escaped = false;
		final int n = s.length();
		for (int i=0;i<n;i++)
		{
			char c = s.charAt(i);
			if (escaped)
			{
				escaped = false;
				switch (c)
				{
				case 'u':
					{
						final StringBuffer key = new StringBuffer();
						key.append(c);
						boolean ok = true;
						int value = 0;
						int j = 4;
						while (--j>=0)
						{
							final int k = i + 1;
							if (k>=n)
							{
								ok = false;
								break;
							}
							c = s.charAt(k);
							i = k;
							key.append(c);
							int digit = Character.digit(c,16);
							if (digit<0)
							{
								ok = false;
								break;
							}
							value = (value<<4) | digit;
						}
						if (ok)
							c = (char)value;
						else if (validate)
							throw new IllegalArgumentException(format(
								INVALID_ESCAPE_MESSAGE,key.toString()));
						else
						{
							result.append(key.toString());
							continue;
						}
					}
					break;
				case '\\':
				case '\'':
				case '"': break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'f': c = '\f'; break;
				case 'b': c = '\b'; break;
				default:
					if (validate)
						throw new IllegalArgumentException(format(
							INVALID_ESCAPE_MESSAGE,String.valueOf(c)));
				}
			}
			else
				if (c=='\\')
				{
					escaped = true;
					continue;
				}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * The lenient form: malformed escapes are passed through as described for validate false.
	 */
	public static String unescape(final String s)
	{
		String result = s;
		try
		{
			result = unescape(s,false);
		}
		catch (IllegalArgumentException e)
		{
		}
		return result;
	}

	public static int indexOfIgnoreCase(final String s,
		final String[] values,int defIndex)
	{
		// The scan runs from the end, so with duplicates the highest matching index wins: "a" in
		// {"a", "b", "A"} gives 2; a null string gives defIndex.
		if (s!=null)
			for (int i=values.length;--i>=0;)
				if (s.equalsIgnoreCase(values[i])) return i;
		return defIndex;
	}

	public static boolean startsWithAny(final String s,final String[] starts)
	{
		// An empty array gives false.
		for (int i=starts.length;--i>=0;)
			if (s.startsWith(starts[i])) return true;
		return false;
	}

	public static String matchingPrefix(final String s,final String[] prefixes)
	{
		// The scan runs from the end, so the last matching prefix in the array wins, not the
		// longest: "abc" with {"ab", "a"} gives "a".
		for (int i=prefixes.length;--i>=0;)
			if (s.startsWith(prefixes[i]))
				return prefixes[i];
		return null;
	}

	public static int indexOfPrefix(final String s,final String[] prefixes)
	{
		// Same order as matchingPrefix, returning the index instead of the prefix, or -1.
		for (int i=prefixes.length;--i>=0;)
			if (s.startsWith(prefixes[i]))
				return i;
		return -1;
	}

	public static int longestPrefixIndex(final String s,final String[] prefixes)
	{
		int index = -1;
		int len = 0;
		for (int i=prefixes.length;--i>=0;)
		{
			final String prefix = prefixes[i];
			// Only strictly longer matches replace the current one, so on equal lengths the higher
			// index stays and an empty prefix is never chosen; "abc" with {"a", "abc", "ab"} gives
			// 1.
			if (s.startsWith(prefix) && prefix.length()>len)
			{
				index = i;
				len = prefix.length();
			}
		}
		return index;
	}

	public static String matchingSuffix(final String s,final String[] suffixes)
	{
		// Searched from the end like matchingPrefix, so the last matching suffix in the array is
		// returned.
		for (int i=suffixes.length;--i>=0;)
			if (s.endsWith(suffixes[i]))
				return suffixes[i];
		return null;
	}

	public static boolean containsAny(final String s,final String[] values)
	{
		for (int i=0;i<values.length;i++)
			if (s.indexOf(values[i])>=0) return true;
		return false;
	}

	public static int indexOfAny(final String s,final String[] values)
	{
		// Keeps the smallest position over all values: "x=1;y" with {";", "="} gives 1, and -1
		// when none occurs.
		int pos = Integer.MAX_VALUE;
		for (int i=0;i<values.length;i++)
		{
			final int j = s.indexOf(values[i]);
			if (j>=0 && pos>j) pos = j;
		}
		return pos!=Integer.MAX_VALUE ? pos : -1;
	}

	public static String capitalizeWords(String s)
	{
		StringBuffer sb = new StringBuffer();
		// Splitting with trim drops empty words, and each word is written after a space, so "hello
		// world" gives " Hello World", including the leading space; only the first letter of each
		// word is changed.
		Vector v = splitOnChar(s,' ',true);
		for (int i=0,n=v.size();i<n;i++)
		{
			s = (String)v.get(i);
			sb.append(' ').append(Character.toUpperCase(s.charAt(0)));
			sb.append(s.substring(1));
		}
		return sb.toString();
	}

	public static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7',
		'8','9','a','b','c','d','e','f'};

	public static StringBuffer appendHexByte(final StringBuffer sb,final byte b)
	{
		// Masking with 15 after the shift undoes sign extension, so byte -16 (0xF0) writes "f0".
		sb.append(HEX_DIGITS[(b>>4)&15]);
		sb.append(HEX_DIGITS[b&15]);
		return sb;
	}

	public static String toHexString(final byte[] a,int start,int fin)
	{
		StringBuffer result = new StringBuffer(a.length * 2);
		if (start<0) start = 0;
		if (fin<0) fin = a.length;
		// fin is a count, not an end index; a negative fin means the rest of the array, and the
		// end is clamped, so start 1 with fin 2 on four bytes gives 4 hex digits.
		int end = start + fin;
		if (end>a.length) end = a.length;
		for (int i=start;i<end;i++) appendHexByte(result,a[i]);
		return result.toString();
	}

}
