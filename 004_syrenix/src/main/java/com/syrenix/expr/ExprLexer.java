/*
 * Turns a formula string into tokens on demand. nextToken and peekToken draw from a lookahead
 * queue and refill it through isNull, which skips white space and comments, classifies the next
 * character and hands strings and numbers to readString and readNumber. All reading goes through
 * advance, which moves a shared Endpoint and tracks line and column, and through result, which
 * peeks one character ahead. Running out of input raises LexerAbort, which isNull turns into an
 * EOF token. reset must be called before the first token is read.
 */
package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/*
 * Performs lexical analysis of a formula. Returns next available ParseState.
 */
class ExprLexer {

	/**
	 * Parser that owns this lexer; ParseState casts it to ExecutionContext when it builds error
	 * messages.
	 */
	protected QueryParser owner;

	String source;
	private int length;
	/**
	 * Position of the last character consumed; offset starts at -1, so the first advance reads
	 * offset 0.
	 */
	private Endpoint position;

	/*
	 * Previous and current tokens; tokens read ahead are queued in 'lookahead'.
	 */
	protected ParseState prevToken = null;
	protected ParseState currentToken;
	/**
	 * Tokens read by peekToken but not yet consumed, oldest first.
	 */
	private Vector lookahead = new Vector();

	/**
	 * Must run before tokenizing; it also clears old tokens and the lookahead queue, so the lexer
	 * can be reset for another formula.
	 */
	protected final void reset(String formula) {
		this.source = formula;
		length = formula.length();

		position = new Endpoint();
		position.offset = -1;
		position.line = 0;
		position.column = 0;

		prevToken = null;
		currentToken = null;
		lookahead.clear();
	}

	/*
	 * Advances to the next token.
	 */
	protected final ParseState nextToken() throws FlexQueryException {
		// Tokens already in the lookahead queue are consumed first, so tokens seen through
		// peekToken come back in the same order.
		prevToken = currentToken;
		if (lookahead.isEmpty()) {
			currentToken = isNull();
		}
		else {
			currentToken = (ParseState)lookahead.remove(0);
		}
		return currentToken;
	}

	/*
	 * Looks ahead by the given number of tokens.
	 */
	protected final ParseState peekToken(int k) throws FlexQueryException {
		// peekToken(0) is the token after the current one. Tokens are read until index k exists,
		// so k=2 with an empty queue reads three tokens.
		for (; lookahead.size() <= k; ) {
			lookahead.add(isNull());
		}
		return (ParseState)lookahead.get(k);
	}

	/*
	 * Reads the next token; at the end of input an EOF token is returned.
	 */
	private ParseState isNull() throws FlexQueryException {
		ParseState state = new ParseState(this);

		try {
			// Loops past white space and comments; each real token returns from inside the loop.
			for (; ; ) {
				char ch = advance();
				if (!Character.isWhitespace(ch)) {
					if (ch == '/') {
						// result peeks past the '/' without consuming it, so a plain '/' still
						// reaches the DIVOP case below.
						switch (result()) {
							case '/':
								isBoolean();
								continue;
							case '*':
								// C style comment: /* ... */
								ch = advance(); // move to '*'
								try {
									for (ch = advance(); true; ) {
										if (ch != '*') {
											ch = advance();
											continue;
										}
										// ch == '*'
										ch = advance();
										if (ch == '/') {
											// Done
											break;
										}
									}
								}
								catch (LexerAbort e) {
									// End of input inside a block comment is an error, not EOF.
									throw unexpectedEnd();
								}
								// Continue reading
								continue;
							default:
								// Parse as a regular character
								break;
						}
					}

					// The span starts at the token's first character. Its end is set once the
					// token has been read, so both ends are inclusive offsets.
					state.span = new Span((Endpoint)position.clone());

					switch (ch) {
						case '(':
							state.type = ParseState.PAREN_LEFT;
							break;
						case ')':
							state.type = ParseState.PAREN_RIGHT;
							break;
						case '[':
							state.type = ParseState.SQUARE_LEFT;
							break;
						case ']':
							state.type = ParseState.SQUARE_RIGHT;
							break;
						case '}':
							state.type = ParseState.CURLY_RIGHT;
							break;
						case '{':
							state.type = ParseState.CURLY_LEFT;
							break;
						case ',':
							state.type = ParseState.COMMA;
							break;
						case '?':
							state.type = ParseState.QMARK;
							break;
						case ':':
							state.type = ParseState.COLON;
							break;
						case ';':
							state.type = ParseState.SEMI;
							break;
						// Two-character operators peek with result and advance only when the
						// second character matches, so '==' gives RELATIONAL op 0 while a lone '='
						// gives ASSIGN.
						case '=':
							if (result() == '=') {
								state.type = ParseState.RELATIONAL;
								state.op = 0; // ==
								advance();
							}
							else {
								state.type = ParseState.ASSIGN;
							}
							break;
						case '+':
							state.type = ParseState.ADDOP;
							break;
						case '-':
							// '->' becomes the same DOT token as '.'.
							if (result() == '>') {
								state.type = ParseState.DOT;
								advance();
							}
							else {
								state.type = ParseState.SUBOP;
							}
							break;
						case '|':
							// A single '|' or '&' is not an operator and is rejected.
							if (result() != '|') {
								throw unexpectedChar(ch);
							}
							state.type = ParseState.L_OR;
							advance();
							break;
						case '&':
							if (result() != '&') {
								throw unexpectedChar(ch);
							}
							state.type = ParseState.L_AND;
							advance();
							break;
						case '!':
							if (result() == '=') {
								state.type = ParseState.RELATIONAL;
								state.op = 1; // !=
								advance();
							}
							else {
								state.type = ParseState.L_NOT;
							}
							break;
						case '>':
							if (result() == '=') {
								state.op = 5; // >=
								advance();
							}
							else {
								state.op = 4; // >
							}
							state.type = ParseState.RELATIONAL;
							break;
						case '<':
							if (result() == '=') {
								state.op = 3; // <=
								advance();
							}
							else {
								state.op = 2; // <
							}
							state.type = ParseState.RELATIONAL;
							break;
						case '*':
							state.type = ParseState.MULOP;
							break;
						case '/':
							state.type = ParseState.DIVOP;
							break;
						case '%':
							state.type = ParseState.MOD;
							break;
						case '@':
							state.type = ParseState.AT;
							break;
						case '.':
							state.type = ParseState.DOT;
							break;
						case '"':
						case '\'':
							readString(state, ch);
							break;
						default:
							if (Character.isDigit(ch)) {
								readNumber(state, ch);
								break;
							}
							StringBuffer tokenText = new StringBuffer();
							// Identifier: starts with a letter or an underscore, followed by
							// letters, digits, underscores (_).
							if (Character.isLetter(ch) || ch == '_') {
								// Peeks before consuming, so the character after the identifier is
								// left for the next token.
								for (; true; ) {
									tokenText.append(ch);

									ch = result();
									if (!(Character.isLetterOrDigit(ch) || ch == '_')) {
										break;
									}
									advance();
								}
								String text = tokenText.toString();
								// Interning lets the keyword checks below compare with == against
								// string literals, which Java always interns.
								text = text.intern();

								if (text == "null") {
									state.type = ParseState.NULL;
									state.constant = new ConstantNode(state.span, null, NullType.TYPE);
								}
								else if (text == "true") {
									// Boolean literals share the NULL category, which marks every
									// constant token.
									state.type = ParseState.NULL;
									state.constant = new ConstantNode(state.span, Boolean.TRUE, QueryConstants.BOOLEAN_CLASS);
								}
								else if (text == "false") {
									state.type = ParseState.NULL;
									state.constant = new ConstantNode(state.span, Boolean.FALSE, QueryConstants.BOOLEAN_CLASS);
								}
								else if (text == "return") {
									state.type = ParseState.RETURN;
								}
								else {
									state.type = ParseState.IDENT;
									state.text = text;
								}
								break;
							}
							// Not a valid character
							throw unexpectedChar(ch);
					}

					state.span.end = (Endpoint)position.clone();
					return state;
				}
			}
		}
		catch (LexerAbort e) {
			// Running out of input between tokens yields EOF at the current position instead of an
			// error.
			state.type = ParseState.EOF;
			state.span = new Span((Endpoint)position.clone());
			return state;
		}
	}

	/**
	 * Reads up to the next quote of the same kind, so the other quote kind may appear unescaped. A
	 * backslash marks only the following character as escaped.
	 */
	private void readString(ParseState state, char openChar) throws FlexQueryException {
		StringBuffer textit = new StringBuffer();
		try {
			char ch;
			for (boolean escape = false; true; ) {
				ch = advance();
				if (ch == openChar && !escape) {
					break;
				}
				if (escape) {
					escape = false;
					switch (ch) {
						case 'n':
							ch = '\n';
							break;
						case 'r':
							ch = '\r';
							break;
						case 't':
							ch = '\t';
							break;
						case 'b':
							ch = '\b';
							break;
						case 'f':
							ch = '\f';
							break;
						case '\\':
						case '"':
						case '\'':
							// keep unchanged
							break;
						case 'u':
							// UNICODE
							StringBuffer escapeText = new StringBuffer();
							escapeText.append(ch);
							int code = 0;
							// Exactly four hex digits must follow 'u', each shifted into code, so
							// the digits 0, 0, 4, 1 give 0x41. A non-hex digit raises an error
							// that quotes the text read so far.
							for (int j, m = 4; (--m) >= 0; ) {
								ch = advance();
								j = Character.digit(ch, 16);
								if (j < 0) {
									throw invalidEscape(escapeText.toString());
								}
								code = (code << 4) | j;
								escapeText.append(ch);
							}
							ch = (char)code;
							break;
						default:
							throw invalidEscape(String.valueOf(ch));
					}
				}
				else if (ch == '\\') {
					escape = true;
					continue;
				}
				textit.append(ch);
			}
		}
		catch (LexerAbort e) {
			// Input that ends before the closing quote is an error.
			throw new FlexQueryException("Unfinished string constant",
					source, new Span(position));
		}
		state.type = ParseState.NULL;
		state.constant = new ConstantNode(state.span, textit.toString(), QueryConstants.STRING_CLASS);
	}

	/**
	 * Reads digits and at most one '.', peeking with result so the character that ends the number
	 * is not consumed. A letter right after the digits, as in '12a', is an error.
	 */
	private void readNumber(ParseState state, char ch) throws FlexQueryException, LexerAbort {
		StringBuffer number = new StringBuffer();
		boolean decimal = false;
		for (; true; ) {
			number.append(ch);
			ch = result();
			if (Character.isLetter(ch)) {
				advance();
				throw unexpectedChar(ch);
			}
			if (ch == '.') {
				if (decimal) {
					throw unexpectedChar(ch);
				}
				decimal = true;
			}
			else if (!Character.isDigit(ch)) {
				state.type = ParseState.NULL;
				try {
					// Try an integer first
					Integer iValue = Integer.valueOf(number.toString());
					state.constant = new ConstantNode(state.span, iValue, QueryConstants.INTEGER_CLASS);
					return;
				}
				catch (NumberFormatException e) {
					try {
						// Not an integer: read as a Double
						Double dValue = Double.valueOf(number.toString());
						state.constant = new ConstantNode(state.span, dValue, QueryConstants.NUMBER_CLASS);
						return;
					}
					catch (NumberFormatException e2) {
						// constant stays null
					}
				}
				break;
			}
			advance();
		}
	}

	private FlexQueryException invalidEscape(String text) {
		String msg = StringUtils.format("Invalid escape character: '\\%1%'", text);
		return new FlexQueryException(msg, source, new Span(position));
	}

	private FlexQueryException unexpectedChar(char c) {
		String msg = StringUtils.format("Unexpected character '%1%'", String.valueOf(c));
		return new FlexQueryException(msg, source, new Span(position));
	}

	protected final FlexQueryException unexpectedEnd() {
		return new FlexQueryException("Unexpected end of expression", source, new Span(position));
	}

	// ---------- Auxiliary Helpers ----------
	@SuppressWarnings("serial")
	private static class LexerAbort extends Exception {
		public LexerAbort() {
		}
	}

	/*
	 * Moves to the next character and returns it, updating line and column.
	 * Throws LexerAbort at the end of input.
	 */
	private char advance() throws LexerAbort {
		// At end of input the position is left unchanged.
		int k = position.offset + 1;
		if (k >= length) {
			throw new LexerAbort();
		}
		char ch = source.charAt(k);
		switch (ch) {
			// A CR LF pair counts as one line break: an LF that follows a CR changes neither the
			// line nor the column.
			case '\n':
				// <LF> right after <CR> does not start another line
				int prev = position.offset;
				if (prev >= 0 && source.charAt(prev) == '\r') {
					break;
				}
				// fall through
			case '\r':
				// Lines are counted from 0 and the column resets to 0, so the first character of a
				// line gets column 1.
				position.line++;
				position.column = 0;
				break;
			default:
				position.column++;
				break;
		}
		position.offset = k;
		return ch;
	}

	/*
	 * Returns next lexical element without advancing to the next position.
	 * Call of {@code advance()} will move to the element returned by this method.
	 * Value ' ' represents white space.
	 */
	private char result() {
		// Returning ' ' at the end lets callers treat end of input like a separator.
		int k = position.offset + 1;
		return k < length ? source.charAt(k) : ' ';
	}

	/*
	 * Skips the rest of a line comment, stopping before the line end.
	 */
	private void isBoolean() {
		// Moves the offset directly instead of calling advance, so it counts columns itself. It
		// stops before the line break, which leaves advance to count the new line.
		for (; true; ) {
			int k = position.offset + 1;
			if (k >= length) {
				break;
			}
			char ch = source.charAt(k);
			if (ch == '\r') {
				break;
			}
			if (ch == '\n') {
				if (position.offset >= 0 && source.charAt(position.offset) != '\r') {
					break;
				}
			}
			else {
				position.column++;
			}
			position.offset = k;
		}
	}

	/**
	 * Span ends are inclusive, hence the +1; a token at offsets 3 to 5 yields substring(3, 6).
	 */
	final String textOf(Span range) {
		return source.substring(range.start.offset, range.end.offset + 1);
	}
}
