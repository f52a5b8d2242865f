package com.syrenix.ui;

// Quoted text tokenizer that reads an input string character by
// character. Returns tokens consisting of single un-quoted characters,
// a single quote for each doubled quote '', and complete quoted
// strings. The latter appear as the QUOTED_STRING token with
// quotedText containing the string value, doubled quotes reduced to
// one. This class is not thread-safe.
public class QuotedTokenizer
{
  // Special token codes.
  public static final int END_OF_INPUT = -1;
  public static final int QUOTED_STRING = -2;
  /**
   * Initial value of current before the first nextToken call.
   */
  private static final int NONE = -3;

  // Members.
  private String input;
  private int position;

  // Current token returned by nextToken or END_OF_INPUT.
  public int current = NONE;

  // Extracted quoted string if current token is QUOTED_STRING.
  public String quotedText;

  // Initializes the tokenizer to read input from the specified string.
  public QuotedTokenizer(String inputString) {
    input = inputString;
    position = 0;
  }

  // Initializes tokenizer without input.
  public QuotedTokenizer() {
  }

  // Sets the input text from which to extract tokens and resets
  // the location.
  public void setInput(String inputString) {
    input = inputString;
    position = 0;
  }

  // Returns the next token as an unsigned integer.
  public int nextToken() {
    // End of input.
    int length = input.length();
    // Once input is exhausted, every further call returns END_OF_INPUT. setInput or the string
    // constructor must run first.
    if (position >= length)
      return current = END_OF_INPUT;
    // A char widened to int lies in 0..65535, so it never collides with the negative token codes.
    char c = input.charAt(position++);

    // Return a quote if ''. Extract complete string if '.
    if (c == '\'') {
      // Handle ''.
      if (position < length && input.charAt(position) == '\'')
        ++position; //and return quote
      else { //extract complete string
        // Extract complete string.
        StringBuffer text = new StringBuffer();
        // An unterminated quote reads to the end of input. For example, 'it''s' yields
        // QUOTED_STRING with quotedText it's, and a lone ' at the end yields an empty string.
        while (position < length) {
          char b = input.charAt(position++);
          if (b == '\'')
            if (position < length && input.charAt(position) == '\'')
              ++position;
            else //not '', i.e., done
              break;
          text.append(b);
        }

        quotedText = text.toString();
        return current = QUOTED_STRING; //could be empty string
      }
    }

    // Return arbitrary character as unsigned integer.
    current = c;
    return current;
  }

  // Appends the current token and its text to the specified buffer.
  public void appendCurrent(StringBuffer text) {
    // END_OF_INPUT and NONE append nothing.
    if (current > 0)
      text.append((char) current);
    else if (current == QUOTED_STRING)
      text.append(quotedText);
  }

  // Scans the specified string and returns true if it contains the
  // specified character in an unquoted context (outside '...').
  // A doubled quote '' counts as an unquoted quote character.
  public static boolean containsUnquoted(String str, char delim) {
    for (int position = 0, length = str.length(); position < length;) {
      char c = str.charAt(position++);

      // Handle ''.
      if (c == '\'') {
        if (position < length && str.charAt(position) == '\'') {
          ++position;
          // A doubled quote counts as an unquoted quote character, so it matches when delim is a
          // quote.
          if (delim == c)
            return true;
          continue; //not inside quoted string
        }

        // Skip over embedded quoted string.
        while (position < length) {
          char b = str.charAt(position++);
          if (b == '\'')
            if (position < length && str.charAt(position) == '\'')
              ++position;
            else //not '', i.e., done
              break;
        }

        if (delim == QUOTED_STRING)
          return true;
        //continue with next character
      }

      // Check whether it is the delimiter.
      else if (delim == c)
        return true;
    }

    return false;
  }
}
