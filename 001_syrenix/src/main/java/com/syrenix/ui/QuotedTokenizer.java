package com.syrenix.ui;

/**
 * Breaks the input into character tokens and single-quoted strings.
 */
public class QuotedTokenizer {

    /** End-of-file return value for {@link #nextToken()}.  */
    public static final int TT_EOF = -1;

    /** Quoted-string return value for {@link #nextToken()} */
    public static final int TT_QUOTED = -2;

    /** Private-internal "nothing" value for {@link #nextToken()}.    */
    private static final int TT_NOTHING = -3;

    /** Token type (one of the values or a character).   */
    public int ttype = TT_NOTHING;

    /** Quoted-string value (if TT_QUOTED returned).    */
    public String sval;


    private String input;
    private int position;

    /**
     * Constructs an empty tokenizer.  Use {@link #setInput} to set the input
     * string.
     */
    public QuotedTokenizer() {
    }

    /**
     * Constructs the tokenizer.
     *
     * @param s The line to tokenize.
     */
    public QuotedTokenizer(String s) {
        input = s;
        position = 0;
    }

    /**
     * Sets the next line to tokenize.
     *
     * @param s The line.
     */
    public void setInput(String s) {
        input = s;
        position = 0;
    }

    /**
     * Returns the next token.
     *
     * @return The token or token type.
     */
    public int nextToken() {
        // Input must have been set through the constructor or setInput() before the first call.
        int n = input.length();
        if (position >= n) {
            return ttype = TT_EOF;
        }
        char c0 = input.charAt(position++);
        // A single quote starts a quoted string. Two quotes in a row outside a string yield one
        // quote character token. For example, "'it''s'" gives TT_QUOTED with sval "it's", while
        // "''" gives the character '\''.
        if (c0 == '\'') {
            // c0 is reassigned inside this test. When the next character is a quote, c0 still
            // holds '\'', which is returned below.
            if (position >= n ||
                (c0 = input.charAt(position)) != '\'') {
                StringBuffer sb = new StringBuffer();
                // An unterminated string runs to the end of input and is still returned as
                // TT_QUOTED.
                while (position < n) {
                    c0 = input.charAt(position++);
                    if (c0 == '\'') {
                        if (position < n &&
                            (c0 = input.charAt(position)) == '\'') {
                            position++;
                        } else {
                            break;
                        }
                    }
                    sb.append(c0);
                }
                sval = sb.toString();
                return ttype = TT_QUOTED;
            }
            // a doubled quote stands for a single quote character
            position++;
        }
        return ttype = (int)c0;
    }

    /**
     * Appends the current token's "first form" (that is, excluding any extra
     * implied quotes) to the specified buffer.
     *
     * @param sb The string buffer.
     */
    public void appendTokenTo(StringBuffer sb) {
        // Only character tokens are positive. EOF and the initial "nothing" state append nothing.
        if (ttype > 0) {
            sb.append((char)ttype);
        } else if (ttype == TT_QUOTED) {
            sb.append(sval);
        }
    }

    /**
     * Returns <code>true</code> if the specified character is present
     * outside the quotes in this string.
     *
     * @param s The string to check.
     * @param token The character to look for.
     */
    public static boolean containsOutsideQuotes(String s, char token) {
        int n = s.length();
        // Quotes follow the same rules as nextToken(), and characters inside a quoted section
        // never match.
        int i = 0; char c;
        while (i < n) {
            c = s.charAt(i++);
            if (c == '\'') {
                if (i >= n || s.charAt(i) != '\'') {
                    while (i < n) {
                        if (s.charAt(i++) == '\'') {
                            if (i < n && s.charAt(i) == '\'') {
                                i++;
                            } else break;
                        }
                    }
                    if (token == TT_QUOTED)
                        return true;
                    continue;
                } else i++;
            }
            // After a doubled quote, c is still '\'', so searching for a quote finds "''" outside
            // strings.
            if (token == c)
                return true;
        }
        return false;
    }

}
