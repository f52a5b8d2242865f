package com.syrenix.locator;

import com.syrenix.elements.DSMModel;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * A general-purpose parser for lexical analysis.
 * <p>
 * This class provides the means for tokenizing an input expression. It is
 * intended to serve as base class for simple parsers.
 */
public abstract class TokenParser {
	// -------------------------------------------------------------------------
	// Constants:
	// -------------------------------------------------------------------------
	// Token codes for named tokens:

	static final int TOKEN_END = -1;

	/**
	 * Named token codes are negative so they never collide with single-character tokens, which
	 * nextToken returns as their char value (0 to 65535).
	 */
	static final int TOKEN_WORD = -2;

	static final int TOKEN_ARROW = -3;

	// Contained lexemes:

	static final String ARROW = "->";

	/**
	 * ':' and '.' are name characters, so "child::foo" and "." each lex as one word, and parseStep
	 * splits on "::" itself. '-' is one as well, which is why nextToken checks for "->"
	 * explicitly.
	 */
	private static final String SYMBOL_CHARS = "!#$%-.:^_";

	// -------------------------------------------------------------------------
	// Variables:
	// -------------------------------------------------------------------------
	// Parser environment:

	/**
	 * The DSM Model used for element name and type resolution.
	 */
	protected DSMModel resolver;

	// Tokenizer state:

	/**
	 * The expression text that is currently being parsed.
	 */
	protected String input;

	private int inputLength;

	/**
	 * The current tokenization position.
	 */
	protected int position;

	/**
	 * The current token code.
	 */
	protected int token;

	/**
	 * The actual token text for a <code>TOKEN_WORD</code>.
	 */
	protected String tokenText;

	/**
	 * Controls if comments are allowed.
	 */
	private boolean commentsAllowed = false;

	/**
	 * If set, allows quoted text with embedded operators.
	 */
	private boolean quoted = false;

	// Parser state:

	/**
	 * A temporary repository for parsed operand elements.
	 */
	protected Vector operands = new Vector();

	private static class ParseAbort extends Exception {}

	// -------------------------------------------------------------------------
	// Protected interface:
	// -------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param resolver
	 *            the DSM Model object that the parser should use to resolve
	 *            element names and types.
	 */
	public TokenParser(DSMModel resolver) {
		this.resolver = resolver;
	}

	/**
	 * Sets the input specification to be scanned in and initializes tokenizing.
	 * 
	 * @param input
	 *            the input specification.
	 */
	protected void setInput(String input) {
		this.input = input;
		this.inputLength = input.length();
		// Starts at -1 so the first nextChar() reads index 0; position always indexes the last
		// consumed character.
		this.position = -1;
	}

	/**
	 * Gets the next token from the input stream.
	 * 
	 * @return <code>TOKEN_END</code> if in input is exhausted, <code>TOKEN_WORD</code>
	 *         if a sequence of symbol characters was found (the
	 *         <code>tokenText</code> field gives the actual word), or
	 *         the character code of a contained special character.
	 * @throws LocationPathException
	 *             if an invalid input was encountered.
	 */
	protected int nextToken() throws LocationPathException {
		try {
			for (;;) {
				char c = nextChar();
				// Whitespace is skipped, and so are comments inside readBracketed; a '/' that
				// starts no comment falls through and becomes a '/' character token.
				if (Character.isWhitespace(c)) {
					continue;
				} else if (c == '/' && commentsAllowed && skipComment()) {
					continue;
				}
				// Quoted text yields no token and the loop moves on, so brackets inside quotes
				// don't count toward readBracketed's nesting.
				if ((c == '\'' || c == '"') && quoted) {
					skipUntil(c);
				} else if (isNameChar(c)) {
					// Start of a name token.
					if (c == '-' && peekChar() == '>') {
						// Consume the '>' too; position now sits on it.
						position++;
						token = TOKEN_ARROW;
					} else {
						StringBuffer tkn = new StringBuffer();
						for (;;) {
							tkn.append(c);
							// The word ends at a non-name character or just before "->", so "a->b"
							// lexes as word "a", an arrow, then word "b". At end of input peekChar
							// returns ' ', which also ends the word.
							c = peekChar();
							// A following arrow ends the word as well.
							if (!isNameChar(c) || (c == '-' && peekAt(2) == '>')) {
								tokenText = tkn.toString();
								token = TOKEN_WORD;
								break;
							}
							position++;
						}
					}
					break;
				} else {
					// If it's not a name character, it must be handled
					// as a character token. But tolerate 16-bit characters.
					token = c;
					break;
				}
			}
		} catch (ParseAbort ex) {
			// Running out of input, even after trailing whitespace or comments, gives TOKEN_END,
			// and further calls keep returning it.
			token = TOKEN_END;
		}
		return token;
	}

	private boolean isNameChar(char c) {
		return (Character.isLetterOrDigit(c) || SYMBOL_CHARS.indexOf(c) >= 0);
	}

	private char nextChar() throws ParseAbort {
		if (position + 1 >= inputLength)
			throw new ParseAbort();
		return input.charAt(++position);
	}

	/**
	 * Past the end both peek helpers return ' ', a non-name character, so callers need no bounds
	 * check.
	 */
	private char peekChar() {
		if (position + 1 < inputLength)
			return input.charAt(position + 1);
		else
			return ' ';
	}

	private char peekAt(int off) {
		if (position + off < inputLength)
			return input.charAt(position + off);
		else
			return ' ';
	}

	/**
	 * Consumes up to but not including the line terminator; nextToken then skips the terminator as
	 * whitespace.
	 */
	private void skipLine() {
		char c;
		for (;;) {
			if ((position + 1) >= inputLength)
				break;
			c = input.charAt(position + 1);
			if (c == '\r')
				break;
			else if (c == '\n' && (position >= 0) && input.charAt(position) != '\r')
				break;
			position++;
		}
	}

	private boolean skipComment() throws LocationPathException {
		switch (peekChar()) {
			case '/':
				skipLine();
				return true;
			case '*':
				try {
					position++;
					c0 : for (char c = nextChar();;) {
						switch (c) {
							case '*':
								switch (c = nextChar()) {
									case '/':
										break c0;
								}
								break;
							default:
								c = nextChar();
								break;
						}
					}
				} catch (ParseAbort ex) {
					// An unterminated comment is reported as an incomplete specification.
					throw incomplete();
				}
				return true;
		}
		return false;
	}

	private void skipUntil(char q) throws LocationPathException {
		try {
			c0 : for (boolean esc = false;;) {
				char c = nextChar();
				if (c == q && !esc)
					break c0;
				if (esc) {
					esc = false;
					continue c0;
				}
				// A backslash escapes the next character, including the quote itself; unterminated
				// text is an incomplete specification.
				if (c == '\\')
					esc = true;
			}
		} catch (ParseAbort ex) {
			throw incomplete();
		}
	}

	/**
	 * Reads a parenthesized text.
	 */
	protected final String readBracketed(char left, char right) throws LocationPathException {
		// The current token is the opening bracket. The returned text runs from just after it to
		// just before the matching closer, with comments and quotes kept verbatim.
		int start = position + 1;

		// Search for the matching bracket.

		commentsAllowed = true;
		quoted = true;
		// i is the depth of further left brackets, and only a right bracket at depth 0 ends the
		// scan. Example: "[a[b]c]" returns "a[b]c".
		for (int i = 0;;) {
			if (nextToken() == right && i <= 0)
				break;
			// Reaching the end first yields incomplete(), by way of unexpected().
			if (token == TOKEN_END)
				throw unexpected();
			if (token == left)
				i++;
			else if (token == right && i > 0)
				i--;
		}
		commentsAllowed = false;
		quoted = false;

		return input.substring(start, position);
	}

	// -------------------------------------------------------------------------
	// Error Reporting:
	// -------------------------------------------------------------------------
	/**
	 * Creates a parse error for the current token.
	 */
	protected LocationPathException unexpected() {
		String tkn;

		switch (token) {
			case TOKEN_WORD:
				tkn = tokenText;
				break;
			case TOKEN_ARROW:
				tkn = ARROW;
				break;
			case TOKEN_END:
				return incomplete();
			default:
				tkn = String.valueOf((char) token);
				break;
		}

		return createError(StringUtils.format("Unexpected '%1%'", tkn), 1);
	}

	/**
	 * Creates an error denoting that an expected token is missing.
	 */
	protected LocationPathException missing(String expecting) {
		return createError(StringUtils.format("Missing '%1%'", expecting), 1);
	}

	/**
	 * Creates an error denoting that a parsed type is unknown.
	 */
	protected LocationPathException unknownType(String name) {
		return createError(StringUtils.format("Unknown Element Type '%1%'", name), 2);
	}

	/**
	 * Creates an error denoting that a parsed type name is ambiguous.
	 */
	protected LocationPathException ambiguousType(String name) {
		return createError(StringUtils.format("Ambiguous Element Type '%1%'", name), 3);
	}

	/**
	 * Creates an error denoting an incomplete specification.
	 */
	protected LocationPathException incomplete() {
		return createError("Incomplete specification", 1);
	}

	/**
	 * Creates a parse error for the current token.
	 * 
	 * @param msg
	 *            the error message to be included in the exception.
	 * @param cz
	 *            the error class code.
	 */
	protected abstract LocationPathException createError(String msg, int cz);
}
