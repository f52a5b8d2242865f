package com.syrenix.ui;

import java.io.EOFException;
import java.util.Enumeration;
import java.util.Vector;

import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;

// A simple tokenizer over a string, using the token types of
// StreamTokenizer. It keeps track of line and column positions and
// of the span of the last token.

public class Tokenizer {
  // Token type codes. Same values as in StreamTokenizer.

  public static final int TT_EOF = -1;    // End of input
  public static final int TT_NUMBER = -2; // Got a number field
  public static final int TT_WORD = -3;   // Got a word
  private static final int TT_NOTHING = -4;

  // Meaning of these fields same as for StreamTokenizer.

  public int ttype = TT_NOTHING;
  public String sval;
  public double nval;

  // Characters added with addWordChar() quote a token; characters in
  // the ranges added with addWordRange() make up unquoted words.

  private boolean numbersEnabled = false;
  private boolean slashSlashComments = false;
  private boolean slashStarComments = false;

  private Vector wordRanges = new Vector();
  private String wordChars = StringUtils.EMPTY;

  // The text being tokenized.
  private String input;

  // Current position and start/end information.
  private Endpoint position;
  private Span current;

  // Set the text to tokenize and move to its start.

  public void setInput(String input) {
    this.input = input;
    this.position = new Endpoint();
    // -1 means nothing has been read yet; readChar() always reads index + 1.
    this.position.offset = -1;    // Index of the last character read
    this.position.line = 0;
    this.position.column = 0;
  }

  // Reset all of the state other than the input and position.

  public void reset() {
    numbersEnabled = false;
    slashSlashComments = false;
    slashStarComments = false;
    wordRanges = new Vector();
    wordChars = StringUtils.EMPTY;
  }

  // Enable the tokenizer to parse unquoted numbers. For simplicity
  // the only number formats we'll worry about involve strings of
  // digits and then perhaps a dot.

  public void enableNumbers()
    { numbersEnabled = true; }

  // Add a range of characters that make up unquoted words.

  public void addWordRange(int lowChar, int highChar)
    { wordRanges.addElement(new int[] { lowChar, highChar }); }

  // Return whether a character is in one of our word ranges.

  private boolean inWordRange(char c) {
    Enumeration en = wordRanges.elements();

    while(en.hasMoreElements()) {
      int[] range = (int[])en.nextElement();

      // Both bounds are inclusive, and ranges may overlap.
      if(range[0] <= c && c <= range[1])
        return true;
    }
    return false;
  }

  // Add a quote character. Text up to the next such character becomes
  // a token whose type is the quote character.

  public void addWordChar(int c)
    { wordChars += (char)c; }

  // Set whether the parser is supposed to skip Slash-Slash comments.
  // The default is false initially.

  public void setSlashSlashComments(boolean yes)
    { slashSlashComments = yes; }

  // Set whether the parser is supposed to skip Slash-Star comments.
  // The default is false initially.

  public void setSlashStarComments(boolean yes)
    { slashStarComments = yes; }

  // Obtain the next token. If we reach EOF, then we change our
  // token type to TT_EOF and exit.

  public int nextToken() {
    // Skip forward until we either get a character, or get EOF,
    // or we reach a slash and skipping of slash comments is on.

    char c;

    try {
      skip:
      while(true) {
        while(true) {
          c = readChar();
          if(!Character.isWhitespace(c))
            break;
        }

        // When neither comment style is on, a slash is an ordinary token and nothing is peeked.
        if(c != '/' || (!slashSlashComments && !slashStarComments))
          break;

        // In one way or another we got a slash. Skip a couple of
        // different sorts of special comments, because they may
        // contain material that can look like other tokens.

        Endpoint save;

        switch(peekChar()) {
          case '*':
            // Slash-star comments are not nested.

            if(!slashStarComments)
              break;

            save = (Endpoint)position.clone();
            try {
              char t;

              readChar(); // Skip to star position.
              t = readChar(); // Read the first character into comment.
              do {
                if(t == '*') {
                  t = readChar(); // Possibly the closing slash.
                  if(t != '/')
                    continue;
                  continue skip; // Comment closed; look for the next token.
                }
                t = readChar(); // Have to read normally since not after a star.
              } while(true);
            }
            catch(EOFException ex) {  // Didn't find the comment end.
              // An unclosed comment restores the position just after the slash. The slash is then
              // returned as a single-character token and the rest is tokenized normally.
              position = save;        // Reset position before the bad slash.
            }
            break;

          case '/':
            // Skip a single-line comment.

            if(!slashSlashComments)
              break;

            // skipLine() leaves the line break in place, and the whitespace loop then reads and
            // counts it.
            skipLine();
            continue;
        }
        // Reached when the slash does not start a skipped comment; the slash becomes a
        // single-character token.
        break;
      }
    }
    catch(EOFException eofex) {
      // At end of input, current keeps the span of the previous token.
      ttype = TT_EOF;
      return ttype;
    }

    // The token starts at the character just read.

    current = new Span((Endpoint)position.clone());

    StringBuffer buf = new StringBuffer();

    // A quote character produces a token of the text up to the next
    // such character. If the closing quote is missing we go back and
    // try the other token types.

    if(wordChars.indexOf(c) >= 0) {
      // Quote characters are checked first, so a quote character that is also in a word range
      // still opens a quoted token.
      char q = c;
      // save is the position just after the opening quote. If the quote is unclosed, parsing
      // resumes there, and c, still the quote, is tried as a number, a word or a single character.
      Endpoint save = (Endpoint)position.clone();

      try {
        boolean wasQuote = false;
        char ch;

        // Collect plain string characters and escaped characters.
        while(true) {
          ch = readChar();
          if(ch == q && !wasQuote)
            break;
          // After a backslash, t, r and n become tab, CR and LF. Any other character, including
          // the quote or a backslash, is taken literally.
          if(wasQuote) {
            // Apply escapes for the few important characters.

            switch(ch) {
              case 't':
                ch = '\t';
                break;
              case 'r':
                ch = '\r';
                break;
              case 'n':
                ch = '\n';
                break;
            }
            wasQuote = false;
          }
          else if(ch == '\\') {
            wasQuote = true;
            continue;
          }
          buf.append(ch);
        }
        current.end = (Endpoint)position.clone();
        sval = buf.toString();
        // The token type of a quoted string is the quote character itself, and sval holds the
        // unescaped text.
        ttype = q;
        return ttype;
      }
      catch(EOFException ex) {
        // EOF stopped parsing of the string. Reset so
        // we read something else instead.

        position = save;
        buf = new StringBuffer();
      }
    }

    // If we got a digit at the start, use our number scanner.
    // A leading dot does not start a number.

    if(numbersEnabled && Character.isDigit(c))
    {
      boolean seenDot = false;

      try {
        do {
          buf.append(c);
          // end tracks the last character consumed, because peekChar() does not move the position.
          current.end = (Endpoint)position.clone();
          c = peekChar();
          // Example: "3.5x" gives 3.5 and leaves x for the next token. "1.2.3" gives 1.2 and stops
          // before the second dot, and "7." gives 7.0.
          if(c == '.') {
            if(seenDot)
              break;
            seenDot = true;
          }
          else if(!Character.isDigit(c))
            break;
          readChar();
        } while(true);
      }
      catch(EOFException eofex)
        { }
      try {
        nval = Double.parseDouble(buf.toString());
      }
      catch(NumberFormatException nfe) { }

      ttype = TT_NUMBER;
      return ttype;
    }

    // Next we handle a word token. It goes on while the characters
    // stay in the word ranges.

    if(inWordRange(c))
    {
      // If a word range contains the space, peekChar() can answer a space at the end of input.
      // readChar() then throws, and the word simply ends.
      try {
        do {
          buf.append(c);
          current.end = (Endpoint)position.clone();
          c = peekChar();
          if(inWordRange(c))
            readChar();
          else
            break;
        } while(true);
      }
      catch(EOFException eofex)
        { }
      sval = buf.toString();
      ttype = TT_WORD;
      return ttype;
    }

    // Anything else is a single-character token. Set end position
    // and return the character as the token type.

    current.end = (Endpoint)position.clone();
    // The type is the character code itself, which is never negative, so it cannot collide with
    // the TT_ codes.
    ttype = c;
    return ttype;
  }

  // Read a character and modify our position information while we're at it.

  private char readChar() throws EOFException {
    // Example: reading "a\r\nb" puts a at line 0 column 1. The CR moves to line 1 column 0, the LF
    // adds nothing, and b is at line 1 column 1.
    int nextPos = position.offset+1;

    if(nextPos >= input.length())
      throw new EOFException();

    char c = input.charAt(nextPos);

    switch(c) {
      case '\r':
        // A CR always starts a new line.

        position.line++;
        position.column = 0;
        break;

      case '\n':
        // Peek backwards for CR immediately before us. If there's a CR,
        // the line count was already incremented when the CR was read.

        int prevPos = position.offset;
        if(prevPos < 0 || input.charAt(prevPos) != '\r') {
          position.line++;
          position.column = 0;
        }
        break;

      default:
        // Anything else moves along the line.
        position.column++;
        break;
    }

    // Advance our index over the character and return it.

    position.offset = nextPos;
    return c;
  }

  // Return the next unconsumed character or a space.

  private char peekChar() {
    // Past the end a space is answered, so numbers and words stop there as they would at
    // whitespace.
    int nextPos = position.offset+1;

    return (nextPos < input.length()) ?
      input.charAt(nextPos) : ' ';
  }

  // Skip over the remainder of the current line. The line break itself
  // is left for readChar() to count.

  private void skipLine() {
    while(true) {
      int nextPos = position.offset+1;
      if(nextPos >= input.length())
        return;

      char c = input.charAt(nextPos);

      if(c == '\r')
        return;
      if(c == '\n') {
        int prevPos = position.offset;

        // Stops before a CR, or before an LF not preceded by one, so readChar() counts the line
        // break. The column advances for each skipped character, just as in readChar().
        if(prevPos >= 0 && input.charAt(prevPos) != '\r')
          return;
      }
      else
        position.column++;
      position.offset = nextPos;
    }
  }

  // Return the current token span.

  public Span getToken()
    { return current; }
}
