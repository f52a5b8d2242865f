/*
 * Splits a specification string into tokens for subclasses that parse element type names and
 * location text: words of letters, digits and a few punctuation characters, the two-character
 * arrow, single-character tokens and end of input. State is shared through fields: setInput resets
 * the cursor, nextToken advances it and leaves the kind in token and any word text in tokenText.
 * readDelimited switches on comment and quoted-string skipping to capture a bracketed span.
 * cleanSpecification offers two separate passes over raw text, and the error helpers route their
 * messages through the subclass's createError.
 */
package com.syrenix.location;

import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * The base class for name list parsers. 
 */
public abstract class FormulaTokenizer
{
	/**
	 * Token kinds are negative so they never collide with single-character tokens, which store the
	 * non-negative character code in token.
	 */
	static final int EOF = -1;

	static final int WORD = -2;

	static final int ARROW_TYPE = -3;

	static final String ARROW = "->";
	
	/**
	 * Characters besides letters and digits allowed inside a word; '-' is included, so a word
	 * stops before '-' only when '>' follows.
	 */
	private static final String WORD_CHARS = "!#$%-.:^_";


	protected ElementTypeRegistry model;

	protected String input;

	private int inputLength;

	/**
	 * Index of the last consumed character; setInput sets it to -1 so the first readChar returns
	 * index 0.
	 */
	protected int position;

	protected int token;

	protected String tokenText;

	/**
	 * Set only while readDelimited runs: delimiting makes nextToken skip comments,
	 * readingDelimited makes it skip quoted strings instead of returning the quote character.
	 */
	private boolean delimiting;

	private boolean readingDelimited;

	/**
	 * Results collected by subclasses; this class only allocates the vector.
	 */
	protected Vector resolved;


	public FormulaTokenizer(ElementTypeRegistry dsm)
	{
		delimiting = false;
		readingDelimited = false;
		resolved = new Vector();
		model = dsm;
	}

	protected void setInput(String input)
	{
		this.input = input;
		inputLength = input.length();
		position = -1;
	}

	protected int nextToken() throws LocationPathException
	{
		StringBuffer buf;
		char c;
		
		try
		{
			while (true)
			{
				c = readChar();
				if (Character.isWhitespace(c))
				{
					continue;
				}
				else if (c == '/' && delimiting)
				{
					if (skipComment() == 0)
					{
						break;
					}
				}
				else if (c == '\'' || c == '"')
				{
					if (!readingDelimited)
					{
						break;
					}
					else
					{
						skipQuoted(c);
					}
				}
				else
				{
					break;
				}
			}
			
			if (!isWordChar(c))
			{
				token = c;
			}
			else
			{
				// Example: input "a->b" yields WORD "a", ARROW_TYPE and WORD "b"; here position++
				// consumes the '>'.
				if (c == '-' && peekChar() == '>')
				{
					token = ARROW_TYPE;
					position++;
				}
				else
				{
					buf = new StringBuffer();
					do
					{
						buf.append(c);
						// Peeks rather than reads so the character ending the word stays unread
						// for the next call; past the end peekChar returns a space, which also
						// ends the word.
						c = peekChar();
						if (!isWordChar(c) || 
							(c == '-' && peekAt(2) == '>'))
						{
							break;
						}
						position++;
					}
					while (true);
					
					tokenText = buf.toString();
					token = WORD;
				}
			}
		}
		catch (EndOfInputException e)
		{
			token = EOF;
		}

		return token;
	}

	private boolean isWordChar(char c)
	{
		return 
			Character.isLetterOrDigit(c) || 
			WORD_CHARS.indexOf(c) >= 0;
	}

	private char readChar() throws EndOfInputException
	{
		if (position + 1 >= inputLength)
		{
			throw new EndOfInputException();
		}
		
		return input.charAt(++position);
	}

	private char peekChar()
	{
		int i = position + 1;
		return (i < inputLength) ? input.charAt(i) : ' ';
	}

	private char peekAt(int n)
	{
		int i = position + n;
		return (i < inputLength) ? input.charAt(i) : ' ';
	}

	/**
	 * Advances the position up to the end of the current line, 
	 * leaving the line break unread.
	 */
	private void skipToLineEnd()
	{
		int i;

		i = position + 1;
		while (i < inputLength)
		{
			char c = input.charAt(i);
			
			// Stops before a carriage return, or before a line feed whose preceding character is
			// not a carriage return.
			if (c == '\r' || 
				(c == '\n' && 
				 position >= 0 && input.charAt(position) != '\r'))
			{
				break;
			}
			
			position = i++;
		}
	}

	/**
	 * Skips a comment starting at the current '/' character.
	 * Returns the comment's second character, or 0 if no comment follows.
	 */
	private int skipComment() throws LocationPathException
	{
		char c;
		char next;
		
		next = peekChar();
		switch (next)
		{
			case '/':
				skipToLineEnd();
				break;
			
			case '*':
				try
				{
					position++;
					c = readChar();
					while (true)
					{
						if (c == '*')
						{
							c = readChar();
							if (c == '/')
							{
								break;
							}
						}
						else
						{
							c = readChar();
						}
					}
				}
				catch (EndOfInputException e)
				{
					throw incompleteError();
				}
				break;
			
			default:
				return 0;
		}
		
		return next;
	}

	/**
	 * A backslash escapes the next character, so an escaped quote does not end the string;
	 * reaching the end of input is an incomplete-specification error.
	 */
	private void skipQuoted(char quote) throws LocationPathException
	{
		char c;
		boolean inEscape;
		
		try
		{
			inEscape = false; 
			while (true)
			{
				c = readChar();
				if (inEscape)
				{
					inEscape = false;
				}
				else if (c == '\\')
				{
					inEscape = true;
				}
				else if (c == quote)
				{
					break;
				}
			}
		}
		catch (EndOfInputException e)
		{
			throw incompleteError();
		}
	}

	/**
	 * Reads from the current position until the next 
	 * sequence-terminating character is read. 
	 */
	protected final String readDelimited(char start, char end) throws LocationPathException
	{
		// Records where the delimited text starts; the loop counts nested start tokens so only the
		// matching end token stops it. Example: with '[' just read from "[a[b]c]", it returns
		// "a[b]c" and leaves position on the final ']'.
		int st = position + 1;
		int nestLevel;
		
		delimiting = true;
		readingDelimited = true;

		nestLevel = 0;
		while (nextToken() != end || nestLevel > 0)
		{
			if (token == EOF)
			{
				throw unexpectedToken();
			}
			
			if (token == start)
			{
				nestLevel++;
			}
			else if (token == end && nestLevel > 0)
			{
				nestLevel--;
			}
		}

		delimiting = false;
		readingDelimited = false;
		
		return input.substring(st, position);
	}

	/**
	 * Returns the source text, terminated with a line break if it 
	 * ends with a line comment.
	 */
	private String stripComments(String source)
	{
		char c;
		int st;

		setInput(source);

		st = 0;
		try
		{
			do
			{
				c = readChar();
				if (Character.isWhitespace(c))
				{
					continue;
				}
				else if (c == '/')
				{
					st = skipComment();
					if (st == 0)
					{
						continue;
					}
					
					// st keeps the comment kind only if the comment runs to the end of input;
					// otherwise it is reset, so a later end of input returns the source unchanged.
					if (position + 1 >= inputLength)
					{
						break;
					}
					st = 0;
				}
				else if (c == '\'' || c == '"')
				{
					skipQuoted(c);
				}
			}
			while (true);
		}
		catch (Exception e)
		{
		}
		
		// Example: "a // x" gets a line break appended, so text added later starts on a new line;
		// a trailing block comment leaves the source unchanged.
		return (st == '/') ?
			new StringBuffer().append(source).append('\n').toString() : 
			source;
	}
	
	/**
	 * Removes comments and collapses whitespace outside quoted text.
	 */
	private String normalizeText(String source)
	{
		StringBuffer buf;
		char c;
		boolean bf;
		boolean sep;
		int lineStart;
		int pendingWs;
		int p1;
		int p2;
		
		setInput(source);

		buf = new StringBuffer();
		lineStart = 0;
		pendingWs = 0;
		sep = false;
		try
		{
			do
			{
				c = readChar();
				if (Character.isWhitespace(c))
				{
					pendingWs++;
					continue;
				}
				
				bf = false;
				// A whitespace run is dropped: the text before it is copied, and bf records that a
				// separating space is owed if output already exists. Example: "a  b" becomes "a
				// b".
				if (pendingWs > 0)
				{
					p1 = position - pendingWs;
					buf.append(source.substring(lineStart, p1));
					bf = buf.length() > 0;
					pendingWs = 0;
					lineStart = position;
				}

				if (c == '/')
				{
					p1 = position;
					if (skipComment() != 0)
					{
						buf.append(source.substring(lineStart, p1));
						lineStart = position + 1;
						sep = sep || bf;
						continue;
					}
				}
				if (bf || sep)
				{
					buf.append(' ');
				}
				sep = false;
				
				// Quoted text keeps its whitespace, since it is later copied verbatim as part of
				// the current segment.
				if (c == '\'' || c == '"')
				{
					skipQuoted(c);
				}
			}
			while (true);
		}
		catch (Exception e)
		{
			// At the end, copies the remaining segment without any trailing whitespace.
			p2 = position - pendingWs + 1;
			if (lineStart < p2)
			{
				buf.append(source.substring(lineStart, p2));
			}
		}
		
		return buf.toString();
	}

	/**
	 * Either normalizes the specification or terminates a trailing 
	 * line comment, depending on the specified flags.
	 */
	public String cleanSpecification(String source, int flags)
	{
		return (flags & 8) != 0 ?
			normalizeText(source) :
			stripComments(source);		
	}

	protected LocationPathException unexpectedToken()
	{
		// EOF has no text, so it is reported as an incomplete specification instead of an
		// unexpected token.
		String token2 = this.token == FormulaTokenizer.ARROW_TYPE ?
			FormulaTokenizer.ARROW :
			this.token == FormulaTokenizer.WORD ?
				tokenText :
				(this.token == FormulaTokenizer.EOF ?
					 null :
					 String.valueOf((char) this.token));
		if (token2 == null)
		{
			return incompleteError();
		}

		token2 = StringUtils.format(
				"Unexpected '%1%'", token2);
		return createError(token2, 1);
	}

	protected LocationPathException missingToken(String token)
	{
		return createError(
			StringUtils.format("Missing '%1%'", token),
			1);
	}

	protected LocationPathException unknownElementType(String name)
	{
		return createError(
			StringUtils.format("Unknown Element Type '%1%'", name),
			2);
	}

	protected LocationPathException ambiguousElementType(String name)
	{
		return createError(
			StringUtils.format("Ambiguous Element Type '%1%'", name),
			3);
	}

	protected LocationPathException incompleteError()
	{
		return createError("Incomplete specification", 1);
	}
	
	/**
	 * Subclasses build the exception; type is 1 from the token and incompleteness helpers, 2 from
	 * unknownElementType and 3 from ambiguousElementType.
	 */
	protected abstract LocationPathException createError(String message, int type);

	
	private static class EndOfInputException extends Exception
	{

		public EndOfInputException()
		{
		}
		
	}


}
