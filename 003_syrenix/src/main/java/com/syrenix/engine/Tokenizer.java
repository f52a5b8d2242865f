package com.syrenix.engine;

import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.ui.StringUtils;

/**
 * A tokenizer which operates on a Java string, and provides character
 * position information.
 *
 */
public class Tokenizer {
    // -------- Constants
    /**
     * A constant indicating that the end of file has been reached.
     */
    public static final int TT_EOF = -1;

    /**
     * A constant indicating that a number token has been read.
     *
     * @see         #enableNumbers
     */
    public static final int TT_NUMBER = -2;

    /**
     * A constant indicating that a word token has been read.
     *
     * @see         #addWordRange
     */
    public static final int TT_WORD = -3;

    /**
     * Initial ttype before the first call to nextToken.
     */
    private static final int TT_NOTHING = -4;

    // -------- Variables
    /**
     * After a call to the <SPAN CLASS="Method">nextToken</SPAN> method, this
     * variable contains the type of token just read.
     */
    public int ttype = TT_NOTHING;
    /**
     * If the most recent token was a word or quoted string token, this
     * variable has as its value the string of characters contained in the
     * token.
     *
     * @see         #ttype
     */
    public String sval;
    /**
     * If the most recent token was a number token, this variable has as its
     * value the numeric value of the token.
     *
     * @see         #ttype
     */
    public double nval;

    /**
     * Indicates whether tokens representing numbers should be returned, or
     * handled as word character sequences.
     */
    private boolean parseNumbers = false;

    /**
     * Indicates whether double-slash ("//") comments should be ignored.
     */
    private boolean slashSlashComments = false;

    /**
     * Indicates whether slash-star ("/*") comments should be ignored.
     */
    private boolean slashStarComments = false;

    /**
     * Contains a list of ranges that constitute a word. Each entry is an
     * int[2] array containing the first and last character codes (inclusive).
     */
    private Vector wordRanges = new Vector();

    /**
     * The characters that open and close a quoted string token.
     */
    private String wordChars = StringUtils.EMPTY;

    // Input string and position information
    private String input;
    /**
     * offset is the index of the last consumed character, -1 before any read; line and column
     * track the same point.
     */
    private Endpoint position;
    /**
     * Span from the first to the last character of the most recent token.
     */
    private Span tokenStart;

    /**
     * Sets the string to be tokenized and moves to its start.
     *
     * @param   input              the string to be tokenized
     */
    public void setInput(String input) {

        this.input = input;

        position = new Endpoint();
        // Starting at -1 makes the first readChar read index 0.
        position.offset = -1;
        position.line = 0;
        position.column = 0;
    }

    /**
     * Resets this tokenizer's settings to their original state.
     */
    public void reset() {

        parseNumbers = false;
        slashSlashComments = false;
        slashStarComments = false;
        // Only settings are reset; the input and position stay where they are.
        wordRanges = new Vector();
        wordChars = StringUtils.EMPTY;
    }


    /**
     * Enables number parsing (off by default). If enabled, this tokenizer
     * will recognize numbers as tokens.
     */
    public void enableNumbers() {

        parseNumbers = true;
    }

    /**
     * Adds a range of characters (usually that correspond to a set of
     * contiguous characters like "a" through "z") to the set of word
     * characters. This method can be called repeatedly to specify a number
     * of sets of word characters, all of which are recognized by the
     * tokenizer.
     *
     * @param   low         the lowest code value in the range of characters
     * @param   high        the highest code value in the range of characters
     */
    public void addWordRange(int low, int high) {
        // Bounds are inclusive, e.g. addWordRange('a', 'z') makes both 'a' and 'z' word
        // characters.
        wordRanges.addElement(new int[] { low, high });
    }

    private boolean isWordChar(char c) {
        for (Enumeration e = wordRanges.elements(); e.hasMoreElements(); ) {
            int[] range = (int[]) e.nextElement();
            // Linear scan; the first matching range wins.
            if (range[0] <= c && c <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a character to the set of characters that open and close a
     * quoted string token.
     *
     * @param   c           the character to add
     */
    public void addWordChar(int c) {
        // Duplicates are harmless because membership is tested with indexOf.
        wordChars = wordChars + (char) c;
    }

    /**
     * Sets whether the tokenizer should ignore double-slash ("//") comments.
     * If the specified argument is <CODE>true</CODE>, double-slash
     * comments are ignored.
     *
     * @param   ignore          whether to ignore double-slash comments
     */
    public void setSlashSlashComments(boolean ignore) {

        slashSlashComments = ignore;
    }

    /**
     * Sets whether the tokenizer should ignore slash-star ("/*") comments.
     * If the specified argument is <CODE>true</CODE>, slash-star
     * comments are ignored.
     *
     * @param   ignore          whether to ignore slash-star comments
     */
    public void setSlashStarComments(boolean ignore) {

        slashStarComments = ignore;
    }


    /**
     * Parses the next token that is available from this Tokenizer. The
     * token type is stored in <SPAN CLASS="Var">ttype</SPAN>, and if the
     * token was a word, the actual word is stored in
     * <SPAN CLASS="Var">sval</SPAN>; if it was a number, the number is
     * contained in <SPAN CLASS="Var">nval</SPAN>.
     *
     * @return                  the token type
     * @see                     #ttype
     * @see                     #sval
     * @see                     #nval
     */
    public int nextToken() {

        // Each token is tried in order: quoted string, number, word, then single character; a
        // quoted string that never closes falls through to the later checks.
        char ch;

        nextToken:

        // Label allows us to perform a continue from within an inner
        // while loop
        while (true) {
            // Try to read the next token
            try {
                // Skip any whitespace
                do {
                    ch = readChar();
                }
                while (Character.isWhitespace(ch));
            }
            catch (EOFException ex) {
                // Whitespace right before the end also ends here, so trailing blanks give TT_EOF.
                return ttype = TT_EOF;
            }

            // With both comment flags off, '/' is always an ordinary character.
            if (ch == '/' && (slashSlashComments || slashStarComments)) {
                switch (peekChar()) {
                case '/':   // "//" comment
                    if (slashSlashComments) {
                        skipLine();
                        continue nextToken;
                    }
                    // "//" with only slash-star comments enabled is returned as an ordinary '/'.
                    break;
                case '*':   // "/*" comment
                    if (slashStarComments) {
                        Endpoint saveNode = (Endpoint) position.clone();
                        try {
                            readChar();
                            char commentChar = readChar();
                            while (true) {
                                if (commentChar == '*') {
                                    if ((commentChar = readChar()) == '/') {
                                        break;
                                    }
                                } else {
                                    commentChar = readChar();
                                }
                            }
                            // All done - look for next token
                            continue nextToken;
                        }
                        catch (EOFException ex) {
                            // Couldn't find end of comment within
                            // available content, so it must not be a
                            // comment after all!
                            position = saveNode;
                        }
                    } else {
                        break;
                    }
                }
            }
            break;
        }

        // Regardless, we must start reading the token right here
        tokenStart = new Span((Endpoint) position.clone());
        StringBuffer valBuf = new StringBuffer();

        // A quoted string opens with any character in wordChars and must close with the same
        // character.
        if (wordChars.indexOf(ch) >= 0) {
            // See whether this could be a quoted string token
            char firstQuote = ch;
            Endpoint saveNode = (Endpoint) position.clone();

            try {
                boolean escaped = false;
                char nextChar;

                // After a backslash, n, r and t become control characters; any other character,
                // including the quote and the backslash, is kept as is, e.g. 'it\'s' gives it's.
                while ((nextChar = readChar()) != firstQuote || escaped) {
                    if (escaped) {
                        escaped = false;
                        switch (nextChar) {
                        case 'n': nextChar = '\n'; break;
                        case 'r': nextChar = '\r'; break;
                        case 't': nextChar = '\t'; break;
                        default:
                        }
                    } else if (nextChar == '\\') {
                        escaped = true;
                        continue;
                    }
                    valBuf.append(nextChar);
                }

                tokenStart.end = (Endpoint) position.clone();
                sval = valBuf.toString();
                // ttype is the quote character itself, not TT_WORD.
                return ttype = firstQuote;
            }
            catch (EOFException ex) {
                // Couldn't match up quoted string within available text,
                // so it must not be a quoted string after all
                position = saveNode;
                // Rewound to just after the opening character with an empty buffer; ch is then
                // tested as a number, word or ordinary character.
                valBuf = new StringBuffer();
            }
        }

        // Numbers start only with a digit; no sign and no leading '.' are recognized.
        if (parseNumbers && Character.isDigit(ch)) {
            // Check to see if we're at the start of a number
            try {
                // Make a string from a number
                boolean seenDec = false;
                while (true) {
                    valBuf.append(ch);
                    tokenStart.end = (Endpoint) position.clone();

                    // Look ahead
                    ch = peekChar();

                    // Only one '.' is taken, so "1.2.3" yields 1.2 and leaves ".3"; "5." yields
                    // 5.0.
                    if (ch == '.') {
                        if (seenDec) {
                            break;      // It's a second '.', so too many
                        } else {
                            seenDec = true;
                        }
                    } else if (!Character.isDigit(ch)) {
                        break;          // Number is finished
                    }
                    // The peeked character is consumed only once it belongs to the number.
                    readChar();
                }

            }
            catch (EOFException ex) {
                // No more characters
            }

            // Convert to "double"
            try {
                nval = Double.parseDouble(valBuf.toString());
            }
            catch (NumberFormatException ex) {
                // Keep the previous value of nval
            }
            return ttype = TT_NUMBER;
        }

        // Also reached for a quote character whose string never closed.
        if (isWordChar(ch)) {
            // Must be a word character
            try {
                while (true) {
                    valBuf.append(ch);
                    tokenStart.end = (Endpoint) position.clone();

                    // Look ahead
                    ch = peekChar();
                    if (!isWordChar(ch)) {
                        break;          // Word is finished
                    }
                    readChar();
                }
            }
            catch (EOFException ex) {
                // No more characters
            }

            // Store as string, and indicate token type
            sval = valBuf.toString();
            return ttype = TT_WORD;
        }

        // Must be an ordinary character, so send it back
        tokenStart.end = (Endpoint) position.clone();
        // An ordinary character's code is returned as ttype; it is never negative, so it cannot
        // clash with the TT_ constants.
        return ttype = ch;
    }

    /**
     * Reads a single character of data from the input source.
     *
     * @return                  the character
     */
    private char readChar()
    throws EOFException {
        // On EOF, position is left unchanged.
        int offset = position.offset + 1;
        if (offset >= input.length()) {
            throw new EOFException();
        }
        char nextChar = input.charAt(offset);

        switch (nextChar) {
        case '\n':
            // A "\n" following "\r" does not start another line
            if (position.offset >= 0 &&
                input.charAt(position.offset) == '\r') {
                break;
            }
        // '\n' not preceded by '\r' falls through to here deliberately.
        case '\r':
            // Move to next line
            position.line++;
            position.column = 0;
            break;
        default:
            position.column++;
            break;
        }

        position.offset = offset;
        return nextChar;
    }

    /**
     * Peeks at the next character of data from the input source.
     *
     * @return                  the character
     */
    private char peekChar() {
        // Returns a space at the end so lookahead loops stop as they would on whitespace.
        int offset = position.offset + 1;

        // If no more characters, then simulate whitespace
        return (offset < input.length() ? input.charAt(offset) : ' ');
    }

    /**
     * Skips to the end of the current line.
     */
    private void skipLine() {
        // Leaves the line break unread so readChar counts the new line; consumed characters
        // advance only the column.
        while (true) {
            int offset = position.offset + 1;
            if (offset >= input.length()) {
                return;
            }
            char nextChar = input.charAt(offset);

            // Stop before a line end
            if (nextChar == '\r') {
                break;
            }
            else if (nextChar == '\n') {
                // A '\n' at the very start or right after '\r' is consumed without moving the
                // column, and scanning continues.
                if (position.offset < 0 ||
                    input.charAt(position.offset) == '\r') {
                    position.offset = offset;
                    continue;
                }
                else {
                    break;
                }
            }
            position.column++;
            position.offset = offset;
        }
    }

    /**
     * Null before the first token; after TT_EOF it still holds the previous token's range.
     */
    public Span getTokenStart() {
        return tokenStart;
    }
}
