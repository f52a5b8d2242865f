/*
 * Hand-written lexer that turns a query string into one token per nextToken call. init must be
 * called first to set the source and place the cursor before the first character. nextToken reads
 * characters through advance and peekChar and skips whitespace and comments. It fills a fresh
 * ParseState with a kind code in its depth field, a comparison subcode in position, the name text,
 * or a constant node in lastNode. Running past the end raises the private EndOfInput. Between
 * tokens that becomes an end token; inside a comment or string it becomes a FlexQueryException.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQueryException;

/**
 * Breaks a query into tokens for the parser.
 * Tokens are identifiers (names), constants (strings/numbers) and operators.
 * Whitespaces and comments are skipped.
 */
class Tokenizer {

    /** The source query being parsed. */
    String source;

    /**
     * Cached source length; advance, peekChar and skipLineComment bound-check against it.
     */
    private int length;

    /** Current position and related details within the query. */
    private com.syrenix.api.util.Endpoint position;

    /**
     * Last token parsed (i.e. the one before current token).
     * May be <code>null</code> if the current token is the first one.
     */
    protected ParseState previousToken = null;

    /** Current token (the last one parsed). */
    protected ParseState currentToken;

    /**
     * Prepare to parse a query.
     */
    protected void init(String query) {
        source = query;
        length = query.length();
        position = new com.syrenix.api.util.Endpoint();
        // Offset -1 means nothing is consumed yet, so the first advance reads index 0 and raises
        // the column to 1.
        position.offset = -1;
        position.line = 0;
        position.column = 0;
    }

    /**
     * Move to the next token within the query.
     * A new current token is created; the former one becomes the previous token.
     * @throws FlexQueryException if a syntax error is detected
     *   (including the case of reaching EOF during a token).
     * @see #previousToken
     * @see #currentToken
     */
    protected ParseState nextToken() throws FlexQueryException {
        // The old current token becomes the previous one before a new token is built.
        previousToken = currentToken;
        currentToken = new ParseState(this);
        try {
        n:  for (;;) {
                char ch = advance();

                /* Skip whitespaces */
                if (Character.isWhitespace(ch)) continue n;

                /* Skip comments */
                if (ch == '/') {
                    // After a slash, a second slash or an asterisk starts a comment. Any other
                    // character leaves the switch, and the slash becomes the division operator
                    // below.
                    switch (peekChar()) {
                    case '/': 
                        skipLineComment();
                        continue n;
                    case '*':
                        try {
                            advance();
                            ch = advance();
                            for (;;) {
                                if (ch == '*') {
                                    if ((ch = advance()) == '/') break;
                                } else {
                                    ch = advance();
                                }
                            }
                        } catch (EndOfInput ex) {
                            // A block comment left open at the end of the query is a syntax error
                            // rather than an end token.
                            throw unexpectedEnd();
                        }
                        continue n;
                    }
                }

                // The start is cloned because position keeps moving as the token's remaining
                // characters are read.
                currentToken.location = new com.syrenix.api.util.Span((com.syrenix.api.util.Endpoint) position.clone());
                switch (ch) {

                /* Separators */

                case '(': currentToken.depth = 6;  break;
                case ')': currentToken.depth = 7; break;
                case '[': currentToken.depth = 8;  break;
                case ']': currentToken.depth = 9; break;
                case '{': currentToken.depth = 4;  break;
                case '}': currentToken.depth = 5; break;
                case ',': currentToken.depth = 10; break;
                case ':': currentToken.depth = 12; break;
                case ';': currentToken.depth = 13; break;
                case '.': currentToken.depth = 3; break;

                // "->" is given the same kind code as '.', so both act as the member separator.
                case '-':
                    if (peekChar() == '>') {
                        advance();
                        currentToken.depth = 3;
                    } else {
                        currentToken.depth = 17;
                    }
                    break;

                /* Operators */
                case '?': currentToken.depth = 11; break;
                case '+': currentToken.depth = 16; break;
                case '*': currentToken.depth = 18; break;
                case '/': currentToken.depth = 19; break;
                case '@': currentToken.depth = 15; break;
                case '%': currentToken.depth = 20; break;
                // All comparisons share kind 21 and differ by the position subcode: == is 0, != is
                // 1, < is 2, <= is 3, > is 4 and >= is 5.
                case '<':
                    if (peekChar() == '=') {
                        advance();
                        currentToken.position = 3;
                    } else {
                        currentToken.position = 2;
                    }
                    currentToken.depth = 21;
                    break;
                case '>':
                    if (peekChar() == '=') {
                        advance();
                        currentToken.position = 5;
                    } else {
                        currentToken.position = 4;
                    }
                    currentToken.depth = 21;
                    break;
                case '=':
                    if (peekChar() == '=') {
                        advance();
                        currentToken.position = 0;
                        currentToken.depth = 21;
                    } else {
                        currentToken.depth = 14;
                    }
                    break;
                case '!':
                    if (peekChar() == '=') {
                        advance();
                        currentToken.position = 1;
                        currentToken.depth = 21;
                    } else {
                        currentToken.depth = 22;
                    }
                    break;
                // Only the doubled forms || and && are operators; a lone | or & is rejected.
                case '|':
                    if (peekChar() == '|') {
                        advance();
                        currentToken.depth = 23;
                    } else {
                        throw unexpectedChar(ch);
                    }
                    break;
                case '&':
                    if (peekChar() == '&') {
                        advance();
                        currentToken.depth = 24;
                    } else {
                        throw unexpectedChar(ch);
                    }
                    break;

                /* Constants */

                case '\'': case '"':
                    readString(ch);
                    break;

                default:
                    if (Character.isDigit(ch)) {
                        readNumber(ch);
                        break;
                    }

                    /* Read an identifier or a null/boolean constant */
                    StringBuffer buffer = new StringBuffer();
                    // An identifier starts with a letter or underscore. Later characters are
                    // checked with peekChar and consumed only when they belong, so the character
                    // that ends the name stays unread.
                    if (Character.isLetter(ch) || ch == '_') {
                        for (;;) {
                            buffer.append(ch);
                            ch = peekChar();
                            if (Character.isLetterOrDigit(ch) || ch =='_') {
                                advance();
                            } else {
                                break;
                            }
                        }
                        String s = buffer.toString();
                        // The constant words are matched case-insensitively, so "TRUE" or "Null"
                        // also become constant tokens of kind 1, with the node in lastNode.
                        if (s.equalsIgnoreCase("null")) {
                            currentToken.depth = 1;
                            currentToken.lastNode = new NullExpr(currentToken.location);
                            break;
                        }
                        if (s.equalsIgnoreCase("true")) {
                            currentToken.depth = 1;
                            currentToken.lastNode = new BooleanConstantQuery(currentToken.location, Boolean.TRUE);
                            break;
                        }
                        if (s.equalsIgnoreCase("false")) {
                            currentToken.depth = 1;
                            currentToken.lastNode = new BooleanConstantQuery(currentToken.location, Boolean.FALSE);
                            break;
                        }
                        currentToken.depth = 2;
                        currentToken.text = s;
                        break;
                    }

                    throw unexpectedChar(ch);
                }

                // The end endpoint is the last consumed character itself, inclusive, which is why
                // textOf adds one to the end offset.
                currentToken.location.end = (com.syrenix.api.util.Endpoint) position.clone();
                 /* Set token end location */
                break;
            }
        } catch (EndOfInput ex) {
        	// End of input reached while searching for a token start, for example in an empty
        	// query or after trailing spaces, yields kind 25 at the current position.
        	currentToken.depth = 25;
            currentToken.location = new com.syrenix.api.util.Span((com.syrenix.api.util.Endpoint) position.clone());
        }
        return currentToken;
    }

    /** Read a string constant (i.e. from opening delimiter to closing delimiter). */
    private void readString(char delimiter) throws FlexQueryException {
        // The opening delimiter is already consumed. Either quote character can open a string, and
        // only the same character closes it.
        StringBuffer buffer = new StringBuffer();
        try {
            boolean backslash = false;
            char ch;
            // The loop keeps going past a delimiter that directly follows a backslash, so 'it\'s'
            // keeps its inner quote.
            while ((ch = advance()) != delimiter || backslash) {
                if (backslash) {
                    backslash = false;
                    switch (ch) {
                    case '\\': case '"': case '\'': break;
                    case 'b': ch = '\b'; break;
                    case 'f': ch = '\f'; break;
                    case 'n': ch = '\n'; break;
                    case 'r': ch = '\r'; break;
                    case 't': ch = '\t'; break;
                    case 'u':
                        StringBuffer buffer2 = new StringBuffer();
                        buffer2.append(ch);
                        int val = 0;
                        for (int i = 4; --i >= 0;) {
                            char digit = advance();
                            int d = Character.digit(digit, 16);
                            // The error text shows the 'u' plus the digits read so far.
                            if (d < 0) throw invalidEscape(buffer2.toString());
                            val = (val << 4) | d;
                            buffer2.append(digit);
                        }
                        ch = (char) val;
                        break;
                    default:
                        throw invalidEscape(String.valueOf(ch));
                    }
                } else if (ch == '\\') {
                    backslash = true;
                    continue;
                }
                buffer.append(ch);
            }
        } catch (EndOfInput ex) {
            // An unclosed string is reported at the position where input ran out.
            throw new FlexQueryException("Unfinished string constant", source, new com.syrenix.api.util.Span(position));
        }
        currentToken.depth = 1;
        currentToken.lastNode = new StringConstantQuery(currentToken.location, buffer.toString());
    }

    /** Read a number constant (i.e. a sequence of digits with an optional decimal point). */
    private void readNumber(char ch) throws FlexQueryException, EndOfInput {
        // The first digit is already consumed. Further characters are peeked and taken only while
        // they are digits or a single decimal point.
        StringBuffer buffer = new StringBuffer();
        boolean decPoint = false;
        for (;;) {
            buffer.append(ch);
            ch = peekChar();
            // A letter stuck to the digits, as in "12a", is consumed so the error position points
            // at it.
            if (Character.isLetter(ch)) {
                advance();
                throw unexpectedChar(ch);
            } else if (ch == '.') {
                // A second point, as in "1.2.3", is rejected.
                if (decPoint) throw unexpectedChar(ch);
                decPoint = true;
            } else if (!Character.isDigit(ch)) {
                break;
            }
            advance();
        }
        currentToken.depth = 1;
        try {
            // The number becomes an Integer constant when it parses as one. A decimal point, or a
            // value past the int range such as "99999999999", falls back to a Double constant.
            Integer val = Integer.valueOf(buffer.toString());
            currentToken.lastNode = new IntegerConstantQuery(currentToken.location, val);
        } catch (NumberFormatException ex) {
            try {
                Double val = Double.valueOf(buffer.toString());
                currentToken.lastNode = new NumberConstantQuery(currentToken.location, val);
            } catch (NumberFormatException ex2) {
            }
        }
    }

    /** Get exception indicating an invalid escape character sequence in a string (escape=\...). */
    private FlexQueryException invalidEscape(String escape) {
        String msg = com.syrenix.ui.StringUtils.format("Invalid escape character: '\\%1%'", escape);
        return new FlexQueryException(msg, source, new com.syrenix.api.util.Span(position));
    }

    /** Get exception indicating an unexpected/invalid character in the query. */
    private FlexQueryException unexpectedChar(char ch) {
        String msg = com.syrenix.ui.StringUtils.format("Unexpected character '%1%'", String.valueOf(ch));
        return new FlexQueryException(msg, source, new com.syrenix.api.util.Span(position));
    }
        
    /** Get exception indicating an unexpected end of query. */
    protected FlexQueryException unexpectedEnd() {
        return new FlexQueryException("Unexpected end of expression", source, new com.syrenix.api.util.Span(position));
    }        

    /** Get next character in the query and move to its position. */
    private char advance() throws EndOfInput {
        // At the end of the source this throws instead of returning a sentinel, and callers catch
        // EndOfInput where running out is allowed.
        int next = position.offset + 1;
        if (next >= length) throw new EndOfInput();
        char ch = source.charAt(next);
        switch (ch) {
        // A \n right after \r belongs to the same line break and changes neither line nor column.
        // A lone \n falls through to the \r case, which starts a new line at column 0.
        case '\n':
            if (position.offset >= 0 && source.charAt(position.offset) == '\r') break;
        case '\r':
            ++position.line;
            position.column = 0;
             break;
        default:
            ++position.column;
            break;
        }
        position.offset = next;
        return ch;
    }
    
    /** Get next character in the query without moving to its position. */
    private char peekChar() {
    	// Past the end a space is returned, which matches no token character, so callers stop
    	// cleanly without an exception.
    	char ch;
    	int next = position.offset + 1;
    	if (next < length) { ch = source.charAt(next); }
    	else { ch = ' '; }
    	return ch;
    }

    /** Skip line comment in the query (assuming the initial '/' was already read). */
    private void skipLineComment() {
        // Each skipped character advances only the column. The loop stops before a line break, so
        // the main loop consumes it through advance and the line count stays correct. At the end
        // of the source the next advance raises EndOfInput, which yields the end token.
        while (true) {
            int nextPos = position.offset + 1;
        	  if (nextPos >= length) {
                break;
            } else {
                char ch = source.charAt(nextPos);
                if (ch == '\r') {
                	break;
                } else if (ch == '\n') {
                    if (position.offset >= 0 && source.charAt(position.offset) != '\r') {
                    	break;
                    }
                } else {
                    ++position.column;
                }
                position.offset = nextPos;
            } 
        }
    }

    /** Get text between two locations in the query. */
    final String textOf(com.syrenix.api.util.Span location) {
        // Both offsets are inclusive, so a token spanning offsets 4 to 6 maps to substring(4, 7).
        return source.substring(location.start.offset, location.end.offset + 1);
    }

    /**
     * Exception thrown when moving past end of query,
     * i.e. when reading a character after the last character of the query.
     */
    private static class EndOfInput extends Exception {
        /**
         * Used only inside this class to unwind out of nested reads when the input runs out.
         */
        public EndOfInput() {
            super();
        }
    }
}
