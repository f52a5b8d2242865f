package com.syrenix.location;

import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * Tokenizer shared by the parsers. Single characters come back as their own char code, which is
 * why the special tokens are negative.
 */
public abstract class Lexer {

    static final int TOKEN_EOI = -1;
    static final int TOKEN_NAME = -2;
    static final int TOKEN_ARROW = -3;
    static final String NAME_ARROW = "->";

    /**
     * Besides letters and digits, these may occur in names. Since '-' is one of them, "->" has to
     * be split off as TOKEN_ARROW.
     */
    private static final String NAME_CHARS = "!#$%-.:^_";

    protected TypeRegistry schema;
    protected String input;
    private int length;
    protected int position;

    protected int token;
    protected String tokenText;

    private boolean skipComments = false;
    private boolean inQuote = false;

    /**
     * Types collected by the subclass during a parse.
     */
    protected Vector resolved = new Vector();

    public Lexer(TypeRegistry schema) {
        this.schema = schema;
    }

    protected void setInput(String input) {
        this.input = input;
        length = input.length();
        // Starting at -1 makes the first nextChar read index 0; position always points at the last
        // consumed character.
        position = -1;
    }

    protected int nextToken() throws LocationPathException {
        char ch;
        StringBuffer nameBuf;
        try {
            do {
                ch = nextChar();
                if (Character.isWhitespace(ch)) continue;
                // Comments and quoted strings are skipped only while readDelimited is running; at
                // other times '/' and quotes are plain tokens.
                if (ch == '/' && skipComments && skipComment() != 0) continue;
                if ((ch == '\'' || ch == '"') && inQuote) {
                    skipQuoted(ch);
                    continue;
                }
                if (isNameChar(ch)) {
                    if (ch != '-' || peekChar() != '>') break;
                    position++;
                    token = TOKEN_ARROW;
                    return token;
                }
                token = ch;
                return token;
            } while (true);
            nameBuf = new StringBuffer();
            do {
                nameBuf.append(ch);
                ch = peekChar();
                // A name ends before "->", so "a->b" reads as name, arrow, name.
                if (!isNameChar(ch) || (ch == '-' && peekChar(2) == '>')) {
                    break;
                }
                position++;
            } while (true);
            tokenText = nameBuf.toString();
            token = TOKEN_NAME;
        } catch (EndOfInputException eoie) {
            token = TOKEN_EOI;
        }
        return token;
    }

    private boolean isNameChar(char ch) {
        return Character.isLetterOrDigit(ch)
                || NAME_CHARS.indexOf(ch) >= 0;
    }

    private char nextChar() throws EndOfInputException {
        // End of input is signalled by an exception, while peekChar returns a space past the end,
        // so lookahead treats the end as whitespace.
        if (position + 1 >= length) {
            throw new EndOfInputException();
        }
        return input.charAt(++position);
    }

    private char peekChar() {
        int i = position + 1;
        return (i < length ? input.charAt(i) : ' ');
    }

    private char peekChar(int offset) {
        int i = position + offset;
        return (i < length ? input.charAt(i) : ' ');
    }

    /**
     * Stops before the line break, leaving it to be read next as whitespace.
     */
    private void skipLine() {
        char ch;
        for (int i = position;;) {
            if (++i >= length) {
                break;
            }
            ch = input.charAt(i);
            if ((ch == '\r')
                    || (ch == '\n' && position >= 0 && input.charAt(position) != '\r')) {
                break;
            }
            position = i;
        }
    }

    private int skipComment() throws LocationPathException {
        char ch, comntSym = peekChar();
        switch (comntSym) {
            case '/':
                skipLine();
                break;
            case '*':
                try {
                    position++;
                    ch = nextChar();
                    do {
                        if (ch == '*') {
                            if ((ch = nextChar()) == '/') {
                                break;
                            }
                        } else {
                            ch = nextChar();
                        }
                    } while (true);
                } catch (EndOfInputException eoie) {
                    throw incompleteSpec();
                }
                break;
            default:
                comntSym = 0;
                break;
        }
        return comntSym;
    }

    /**
     * A backslash escapes the next character, including the quote; an unclosed string is an
     * incomplete spec.
     */
    private void skipQuoted(char qc) throws LocationPathException {
        char ch;
        try {
            boolean escaped = false;
            do {
                ch = nextChar();
                if (ch == qc && !escaped) {
                    break;
                }
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                }
            } while (true);
        } catch (EndOfInputException eoie) {
            throw incompleteSpec();
        }
    }

    /**
     * Expects position on the opener and returns the text up to the matching closer, excluding
     * both. Nested openers are counted, and brackets inside comments or quotes are ignored.
     * Example: "[a[b]c]" gives "a[b]c".
     */
    protected final String readDelimited(char opener, char closer)
            throws LocationPathException {
        int start = position + 1;
        skipComments = true;
        inQuote = true;
        for (int nestLevel = 0;;) {
            if (nextToken() == closer) {
                if (nestLevel > 0) {
                    --nestLevel;
                } else {
                    break;
                }
            } else if (token == TOKEN_EOI) {
                throw unexpectedToken();
            } else if (token == opener) {
                ++nestLevel;
            }
        }
        skipComments = false;
        inQuote = false;
        String expr = input.substring(start, position);
        return expr;
    }

    /**
     * Leaves comments in place and only appends a newline when the text ends in a "//" comment.
     * This keeps text appended afterwards from being swallowed by the comment. It overwrites this
     * lexer's input and position, and any exception, including an unclosed comment, ends the scan.
     */
    private String stripComments(String input) {
        setInput(input);
        char ch, last = 0;
        try {
            do {
                ch = nextChar();
                if (Character.isWhitespace(ch)) {
                    continue;
                }
                if (ch == '/') {
                    last = (char)skipComment();
                    if (last != 0) {
                        if (position + 1 >= length) { //Trailing comment
                            break;
                        }
                        last = 0;
                        continue;
                    }
                }
                if ((ch == '\'' || ch == '"')) {
                    skipQuoted(ch);
                }
            } while (true);
        } catch (Exception e) {
        }
        if (last == '/') {
            //Last line comment terminates input before end of line.
            return input + '\n';
        }
        return input;
    }

    /**
     * Drops comments and leading and trailing whitespace, and collapses each whitespace run to one
     * space, leaving quoted strings as they are. For example, "a   b" becomes "a b". It overwrites
     * this lexer's input and position.
     */
    private String compactWhitespace(String input) {
        setInput(input);
        StringBuffer nw = new StringBuffer();
        int start = 0;
        char ch;
        int wcount = 0;
        boolean sep = false;
        try {
            do {
                ch = nextChar();
                if (Character.isWhitespace(ch)) {
                    ++wcount;
                    continue;
                }
                boolean appended = false;
                if (wcount > 0) {
                    nw.append(input.substring(start, position - wcount));
                    appended = (nw.length() > 0);
                    start = position;
                    wcount = 0;
                }
                if (ch == '/') {
                    int tmp = position;
                    if (skipComment() != 0) {
                        nw.append(input.substring(start, tmp));
                        start = position + 1;
                        sep = sep || appended;
                        continue;
                    }
                }
                if (appended || sep) {
                    nw.append(' ');
                }
                sep = false;
                if (ch == '\'' || ch == '"') {
                    skipQuoted(ch);
                }
            } while (true);
        } catch (Exception e) {
            // End of input arrives here; the rest is flushed without the wcount trailing
            // whitespace characters.
            int end = position - wcount + 1;
            if (start < end) {
                nw.append(input.substring(start, end));
            }
        }
        return nw.toString();
    }

    public String normalize(String input, int fmtFlags) {
        return ((fmtFlags & 8) != 0 ? compactWhitespace(input)
                : stripComments(input));
    }

    /**
     * End of input is reported as an incomplete spec rather than an unexpected token. Error type 1
     * marks syntax errors, 2 unknown types and 3 ambiguous types.
     */
    protected LocationPathException unexpectedToken() {
        String tokenImg;
        switch (token) {
            case TOKEN_EOI:
                return incompleteSpec();
            case TOKEN_NAME:
                tokenImg = tokenText;
                break;
            case TOKEN_ARROW:
                tokenImg = NAME_ARROW;
                break;
            default:
                tokenImg = String.valueOf((char)token);
                break;
        }
        return newError(StringUtils.format("Unexpected '%1%'", tokenImg), 1);
    }

    protected LocationPathException missingToken(String tokenText) {
        return newError(StringUtils.format("Missing '%1%'", tokenText), 1);
    }

    protected LocationPathException unknownType(String name) {
        return newError(StringUtils.format("Unknown Element Type '%1%'", name), 2);
    }

    protected LocationPathException ambiguousType(String name) {
        return newError(StringUtils.format("Ambiguous Element Type '%1%'", name), 3);
    }

    protected LocationPathException incompleteSpec() {
        return newError("Incomplete specification", 1);
    }

    protected abstract LocationPathException newError(String detail, int type);

    /**
     * Internal signal only: nextToken turns it into TOKEN_EOI, and comment and quote skipping turn
     * it into incompleteSpec.
     */
    private static class EndOfInputException extends Exception {
        public EndOfInputException() {}
    }

}
