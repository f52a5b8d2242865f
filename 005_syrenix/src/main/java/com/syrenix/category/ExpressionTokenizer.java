/*
 * Turns an expression string into ParseState tokens. Each token carries a numeric token type, an
 * optional operator kind, identifier text or a ConstantNode, and a source Span. Callers must call
 * reset first, then pull tokens with nextToken and look ahead with peekToken. Both share one
 * lookahead buffer, so peeked tokens come back from nextToken in the order they were read.
 * readToken drives nextChar and peekChar over a single Endpoint that tracks offset, line and
 * column. Running out of text raises a private exception, which readToken turns into a token of
 * type 26.
 */
package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Span;
import com.syrenix.api.util.Endpoint;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * A tokenizer parser base class.
 * Token types and operator kinds are numeric codes shared with the parser.
 */

class ExpressionTokenizer
{
    /**
     * parsing context
     */

    protected ParseContext context;

    /**
     * the expression being parsed
     */

    String expression;

    /**
     * length of the expression
     */

    private int length;

    /**
     * the current tokenizer position
     */

    private Endpoint position;

    /**
     * previous token
     */

    protected ParseState previousToken = null;
    /**
     * current parsed token
     */

    protected ParseState currentToken;

    /**
     * Tokens already read ahead of the current one
     */

    private Vector lookahead = new Vector();

    /*****************************************************************************
     reset
     Resets the tokenizer parameters and initializes it with the given
     expression text
    *****************************************************************************/

    protected final void reset(String expression)
    {
        // Must run before any token is read, because length and position are only set here.
        this.expression = expression;
        this.length = expression.length();
        position = new Endpoint();
        // Offset starts at -1 so the first nextChar reads index 0. Line and column count from 0,
        // so the first character on a line gets column 1.
        position.offset = -1;
        position.line = 0;
        position.column = 0;

        // Drops tokens peeked from a previous expression so they cannot come back for this one.
        previousToken = null;
        currentToken = null;
        lookahead.clear();
    }

    /*****************************************************************************
     nextToken
     Reads the next token, keeping the current one as the previous token.
     @return the new current token
     @exception FlexQueryException
    *****************************************************************************/

    protected final ParseState nextToken() throws FlexQueryException
    {
        // The old current token becomes previousToken even when the new one comes from the
        // lookahead buffer, so previousToken always trails the token returned by the call before.
        previousToken = currentToken;

        // Tokens already read by peekToken are served first, oldest first; the text is scanned
        // again only when the buffer is empty.
        if (lookahead.isEmpty())
        {
            currentToken = readToken();
        }
        else
        {
            currentToken = (ParseState) lookahead.remove(0);
        }

        return currentToken;
    }

    /*****************************************************************************
     peekToken
     Peeks a single token from the lookahead buffer, without removing it out of
     the buffer.
     @param lookaheadIndex
     0 - for immediate next token
     @return ParseState
     @exception FlexQueryException
    *****************************************************************************/

    protected final ParseState peekToken(int lookaheadIndex) throws FlexQueryException
    {
        // Reads just enough tokens to make the index valid. With an empty buffer, peekToken(1)
        // reads two tokens and returns the second, and the next two nextToken calls return the
        // first and then the second without rescanning. Past the end, each further read yields
        // another end token of type 26, so peeking beyond the end does not fail.
        while (lookahead.size() <= lookaheadIndex)
        {
            lookahead.add(readToken());
        }

        return (ParseState) lookahead.get(lookaheadIndex);
    }

    /*****************************************************************************
     readToken
     Reads the next token from the expression
    *****************************************************************************/

    private ParseState readToken() throws FlexQueryException
    {
        // A new token object is built on each call and filled in by the switch below or by
        // readString and readNumber.
        ParseState state = new ParseState(this);

        try
        {
            // Loops only to skip whitespace and comments. Once a token character is found, the
            // switch runs once and the loop is left.
            while (true)
            {
                char ch = nextChar();

                if (Character.isWhitespace(ch))
                {
                    continue;
                }

                // A slash starts a comment only when followed by another slash or a star.
                // Otherwise it drops through to the switch and becomes the division token 20.
                if (ch == '/')
                {
                    switch (peekChar())
                    {
                        case '/':
                            skipLineComment();
                            continue;

                        case '*':

                            // Skip block comment
                            try
                            {
                                nextChar();

                                ch = nextChar();
                                while (true)
                                {
                                    if (ch == '*')
                                    {
                                        ch = nextChar();

                                        if (ch == '/')
                                        {
                                            break;
                                        }
                                        continue;
                                    }
                                    ch = nextChar();
                                }
                            }
                            catch (TokenizerEndException ex)
                            {
                                // Running out of text inside a block comment is reported as an
                                // error, not as the end token.
                                throw unexpectedEndError();
                            }

                            continue;
                    }
                }

                // The span starts at the character just read, after whitespace and comments were
                // skipped, so leading blanks are not part of the token text.
                state.location = new Span((Endpoint) position.clone());

                // Each two-character operator is found by peeking, then consuming its second
                // character with nextChar so the span end covers it.
                switch (ch)
                {
                    case '&':   // '&&'
                        // A single '&' is not a valid token and is rejected at once; a single '|'
                        // below is handled the same way.
                        if (peekChar() == '&')
                        {
                            state.tokenType = 25;
                            nextChar();
                        }
                        else
                        {
                            throw unexpectedCharError(ch);
                        }
                        break;

                    case '(':
                        state.tokenType = 7;
                        break;

                    case ')':
                        state.tokenType = 8;
                        break;

                    case '*':
                        state.tokenType = 19;
                        break;

                    case '+':
                        state.tokenType = 17;
                        break;

                    case ',':
                        state.tokenType = 11;
                        break;

                    case '-':
                        // '->' and '.' produce the same token type 3, and a lone '-' is type 18. A
                        // number never carries a sign, because readNumber starts only at a digit,
                        // so the '-' is always its own token.
                        if (peekChar() == '>')
                        {
                            state.tokenType = 3;
                            nextChar();
                        }
                        else
                        {
                            state.tokenType = 18;
                        }
                        break;

                    case '.':
                        state.tokenType = 3;
                        break;

                    case '/':
                        state.tokenType = 20;
                        break;

                    case ':':
                        state.tokenType = 13;
                        break;

                    case ';':
                        state.tokenType = 14;
                        break;

                    case '<':
                        // All comparison operators share token type 22 and differ by operatorKind:
                        // '==' 0, '!=' 1, '<' 2, '<=' 3, '>' 4, '>=' 5.
                        if (peekChar() == '=')
                        {
                            state.operatorKind = 3;
                            nextChar();
                        }
                        else
                        {
                            state.operatorKind = 2;
                        }
                        state.tokenType = 22;
                        break;

                    case '=':
                        if (peekChar() == '=')
                        {
                            state.tokenType = 22;
                            state.operatorKind = 0;
                            nextChar();
                        }
                        else
                        {
                            // A single '=' is its own token type 15, not a comparison.
                            state.tokenType = 15;
                        }
                        break;

                    case '>':
                        if (peekChar() == '=')
                        {
                            state.operatorKind = 5;
                            nextChar();
                        }
                        else
                        {
                            state.operatorKind = 4;
                        }
                        state.tokenType = 22;
                        break;

                    case '?':
                        state.tokenType = 12;
                        break;

                    case '@':
                        state.tokenType = 16;
                        break;

                    case '[':
                        state.tokenType = 9;
                        break;

                    case ']':
                        state.tokenType = 10;
                        break;

                    case '{':
                        state.tokenType = 4;
                        break;

                    case '|':   // '||'
                        if (peekChar() == '|')
                        {
                            state.tokenType = 24;
                            nextChar();
                        }
                        else
                        {
                            throw unexpectedCharError(ch);
                        }
                        break;

                    case '}':
                        state.tokenType = 5;
                        break;

                    case '!':
                        // A lone '!' is type 23, while '!=' joins the comparison group.
                        if (peekChar() == '=')
                        {
                            state.tokenType = 22;
                            state.operatorKind = 1;
                            nextChar();
                        }
                        else
                        {
                            state.tokenType = 23;
                        }
                        break;

                    // Single and double quotes both delimit strings. Only the same quote character
                    // that opened the string can end it.
                    case '\'':
                    case '"':
                        readString(state, ch);
                        break;

                    case '%':
                        state.tokenType = 21;
                        break;

                    default:

                        // Any token starting with a digit is a number. Every other token must be
                        // an identifier or keyword starting with a letter or underscore.
                        if (Character.isDigit(ch))
                        {
                            readNumber(state, ch);
                        }
                        else
                        {
                            StringBuffer word = new StringBuffer();
                            if (!Character.isLetter(ch) && (ch != '_'))
                            {
                                throw unexpectedCharError(ch);
                            }
                            word.append(ch);

                            // Peeking before consuming leaves the first character after the
                            // identifier for the next token. At the end of text peekChar yields a
                            // space, which ends the loop.
                            char ch2 = peekChar();
                            while (Character.isLetterOrDigit(ch2) || (ch2 == '_'))
                            {
                                nextChar();
                                word.append(ch2);
                                ch2 = peekChar();
                            }

                            String identifier = word.toString();

                            // The keywords null, true, false and return match in any letter case,
                            // so "TRUE" becomes the Boolean constant. The three literals become
                            // constant tokens of type 1 whose ConstantNode shares the token's
                            // span.
                            if (identifier.equalsIgnoreCase("null"))
                            {
                                state.tokenType = 1;
                                state.constant = new ConstantNode(state.location, null, SpecialTypes.NULL_TYPE);
                            }
                            else if (identifier.equalsIgnoreCase("true"))
                            {
                                state.tokenType = 1;
                                state.constant = new ConstantNode(state.location, Boolean.TRUE, QueryConstants.BOOLEAN_CLASS);
                            }
                            else if (identifier.equalsIgnoreCase("false"))
                            {
                                state.tokenType = 1;
                                state.constant = new ConstantNode(state.location, Boolean.FALSE, QueryConstants.BOOLEAN_CLASS);
                            }
                            else if (identifier.equalsIgnoreCase("return"))
                            {
                                state.tokenType = 6;
                            }
                            else
                            {
                                // Any other word is an identifier of type 2 with its text kept as
                                // written. This includes words that only start with a keyword,
                                // such as "nullable".
                                state.tokenType = 2;
                                state.text = identifier;
                            }
                        }
                        break;
                }

                // Leaves the skip loop after exactly one token.
                break;
            }

            // The end is the position of the token's last character, so the span is inclusive. For
            // "a<=b" the '<=' token spans offsets 1 to 2.
            state.location.end = (Endpoint) position.clone();
        }
        catch (TokenizerEndException ex)
        {
            // end of expression
            state.tokenType = 26;
            // At the end of text the end token's span is built only from the current position,
            // which is the last character read, or offset -1 for empty text.
            state.location = new Span((Endpoint) position.clone());
        }

        return state;
    }

    /*****************************************************************************
     readString
    *****************************************************************************/

    private void readString(ParseState state, char quote) throws FlexQueryException
    {
        // The escaped flag records that the previous character was a backslash. The next character
        // is then translated instead of being taken literally or ending the string.
        StringBuffer quotedString = new StringBuffer();
        boolean escaped = false;

        try
        {
            char ch;
            // An escaped quote does not end the string, because the loop goes on while escaped is
            // true even if the character equals the quote.
            while (((ch = nextChar()) != quote) || escaped)
            {
                if (escaped)
                {
                    escaped = false;

                    switch (ch)
                    {
                        case 'b':
                            ch = '\b';
                            break;

                        case 'f':
                            ch = '\f';
                            break;

                        case 'n':
                            ch = '\n';
                            break;

                        case 'r':
                            ch = '\r';
                            break;

                        case 't':
                            ch = '\t';
                            break;

                            // Characters escaped as themselves
                        case '\\':
                        case '\'':
                        case '"':
                            break;

                        case 'u':
                        {
                            StringBuffer value = new StringBuffer();
                            value.append(ch);

                            int w = 0;
                            for (int count = 4; --count >= 0; )
                            {
                                ch = nextChar();
                                int scale = Character.digit(ch, 16);
                                if (scale < 0)
                                {
                                    throw invalidEscapeError(value.toString());
                                }
                                value.append(ch);

                                w = (w << 4) | scale;
                            }

                            ch = (char) w;
                            break;
                        }

                        default:
                            // Any other escaped character, such as "\q", is rejected rather than
                            // kept as is.
                            throw invalidEscapeError(String.valueOf(ch));
                    }
                }
                else if (ch == '\\')
                {
                    // The backslash itself is not stored; continue skips the append below.
                    escaped = true;
                    continue;
                }

                quotedString.append(ch);
            }
        }
        catch (TokenizerEndException ex)
        {
            // Reaching the end before the closing quote, even in the middle of an escape, gives
            // this error at the last position read.
            throw new FlexQueryException("Unfinished string constant", expression, new Span(position));
        }

        // A string constant is produced even for empty quotes such as "''".
        state.tokenType = 1;
        state.constant = new ConstantNode(state.location, quotedString.toString(), QueryConstants.STRING_CLASS);
    }

    /*****************************************************************************
     readNumber
    *****************************************************************************/

    private void readNumber(ParseState state, char ch) throws FlexQueryException, TokenizerEndException
    {
        StringBuffer value = new StringBuffer();
        // Counts decimal points so that only one is accepted.
        int dotCount = 0;

        while (true)
        {
            value.append(ch);
            char ch2 = peekChar();

            // A letter right after a digit, as in "12a", is consumed and rejected, so a number
            // cannot run into an identifier.
            if (Character.isLetter(ch2))
            {
                nextChar();
                throw unexpectedCharError(ch2);
            }

            if (ch2 == '.')
            {
                // A second point, as in "1.2.3", is an error.
                if (dotCount > 0)
                {
                    throw unexpectedCharError(ch2);
                }
                dotCount++;
            }
            else if (!Character.isDigit(ch2))
            {
                // Any other character ends the number without being consumed, including the space
                // peekChar returns at the end of text.
                break;
            }
            ch = nextChar();
        }

        state.tokenType = 1;

        Object numericValue;
        try
        {
            // Integer parsing is tried first. Text that does not fit an int, such as "1.5", "1."
            // or "3000000000", falls back to Double and gets the number type instead of the
            // integer type.
            numericValue = Integer.valueOf(value.toString());
            state.constant = new ConstantNode(state.location, numericValue, QueryConstants.INTEGER_CLASS);
        }
        catch (NumberFormatException ex)
        {
            try
            {
                numericValue = Double.valueOf(value.toString());
                state.constant = new ConstantNode(state.location, numericValue, QueryConstants.NUMBER_CLASS);
            }
            catch (NumberFormatException ex2) {}
        }
    }

    /*****************************************************************************
     invalidEscapeError
    *****************************************************************************/

    private FlexQueryException invalidEscapeError(String escape)
    {
        // The error span is a single point at the current position, that is, the last character
        // read.
        String errorMessage = StringUtils.format("Invalid escape character: '\\%1%'", escape);
        return new FlexQueryException(errorMessage, expression, new Span(position));
    }

    /*****************************************************************************
     unexpectedCharError
    *****************************************************************************/

    private FlexQueryException unexpectedCharError(char ch)
    {
        String errorMessage = StringUtils.format("Unexpected character '%1%'", String.valueOf(ch));
        return new FlexQueryException(errorMessage, expression, new Span(position));
    }

    /*****************************************************************************
     unexpectedEndError
    *****************************************************************************/

    protected final FlexQueryException unexpectedEndError()
    {
        return new FlexQueryException("Unexpected end of expression", expression, new Span(position));
    }

    /*****************************************************************************
     nextChar
    *****************************************************************************/

    private char nextChar() throws TokenizerEndException
    {
        // Advances one past the last offset read. Past the end it throws, so end of input can be
        // caught at whatever depth the caller sits.
        int index = position.offset + 1;
        if (index >= length)
        {
            throw new TokenizerEndException();
        }
        char ch = expression.charAt(index);

        // Line and column are updated while position.offset still points at the previous
        // character, which the CR-LF check below needs.
        switch (ch)
        {
            case '\n':

                //
                // If previous char was '\r' do not increment,
                // it is part of the same line.
                //

                int previousCharIndex = position.offset;
                if (previousCharIndex >= 0)
                {
                    if (expression.charAt(previousCharIndex) == '\r')
                    {
                        break;
                    }
                }

            // A lone '\n' falls through to here and counts as a line break, just like '\r'.
            case '\r':
                position.line++;
                position.column = 0;
                break;

            default:
                position.column++;
                break;
        }

        position.offset = index;
        return ch;
    }

    /*****************************************************************************
     peekChar
     Looks ahead for the next character
    *****************************************************************************/

    private char peekChar()
    {
        int index = position.offset + 1;
        // Returning a space at the end of text lets the two-character checks and the number and
        // identifier loops stop without a bounds check. That space is never consumed, so it never
        // becomes a token.
        return (index < length) ? expression.charAt(index) : ' ';
    }

    /*****************************************************************************
     skipLineComment
    *****************************************************************************/

    private void skipLineComment()
    {
        while (true)
        {
            // Moves the offset directly instead of calling nextChar, so it never throws and simply
            // stops at the end of text.
            int index = position.offset + 1;
            if (index >= length)
            {
                break;
            }
            char ch = expression.charAt(index);

            // Stops before a line break so the next nextChar call consumes it and updates the line
            // count.
            if (ch == '\r')
            {
                break;
            }

            if (ch == '\n')
            {
                // Stop before the line break unless it follows '\r'
                if ((position.offset >= 0) && (expression.charAt(position.offset) != '\r'))
                {
                    break;
                }
            }
            else
            {
                // Comment text only advances the column; counting lines is left to nextChar.
                position.column++;
            }

            position.offset = index;
        }
    }

    /*****************************************************************************
     textOf
     Returns expression text for given source position interval
    *****************************************************************************/

    final String textOf(Span location)
    {
        // Span end offsets are inclusive, hence the +1, and the span must already have its end
        // set.
        return expression.substring(location.start.offset, location.end.offset + 1);
    }

    /*****************************************************************************
     TokenizerEndException
    *****************************************************************************/

    private static class TokenizerEndException extends Exception
    {
        public TokenizerEndException()
        {
        }
    }
}
