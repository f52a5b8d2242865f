/*
 * Tokenizer for query text. setText must be called first to load the text and reset the position;
 * each nextToken call then skips whitespace and comments, reads one token into a new ParseContext
 * and records its inclusive start and end positions. Characters are read through nextChar, which
 * tracks offset, line and column, and peekChar gives one character of lookahead. Running past the
 * end raises the private EndOfInputException, which nextToken turns into an end token with mode 25
 * and the string and comment readers turn into errors.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * Scanner of query expression text; splits it into tokens.
 */
class VariableScope
 {
  /**
   * Constructor.
   */
  protected VariableScope()
   {
    return;
   }


  /*********************************************
   * Reset text for parsing.
   *********************************************/

  protected final void setText(String text)
   {
    this.text = text;
    this.length = text.length();
    // Offset -1 means nothing is consumed yet, so the first nextChar reads index 0 and sets column
    // 1.
    position = new Endpoint();
    position.offset = -1;
    position.line = 0;
    position.column = 0;
   }


  /*********************************************
   * Returns next token.
   *********************************************/

  protected final ParseContext nextToken() throws FlexQueryException
   {
    // Each call creates a fresh ParseContext, so tokens already handed out are not changed by
    // later scanning.
    lastToken = currentToken;
    currentToken = new ParseContext(this);

    try
     {
      scan:
      for(;;)
       {
        // Whitespace is skipped by restarting the loop; reaching the end here yields the end
        // token.
        char ch = nextChar();

        // Skip whitespace characters...
        if(Character.isWhitespace(ch))
         continue;

        // Only a following '/' or '*' starts a comment; otherwise the '/' falls through below as
        // the division token, mode 19.
        if(ch == '/')
         {
          // Skip comments.
          switch(peekChar())
           {
            case '/':

              // Stops before the line break, which the next pass then skips as whitespace.
              skipLineComment();

            continue;

            case '*':

              try
               {
                nextChar();

                // This loop exits only when the comment is over
                // or with an exception when unclosed comment is found.

                for(ch = nextChar();;)
                 {
                  if(ch == '*')
                   {
                    if((ch = nextChar()) == '/')
                     continue scan;

                    continue;
                   }

                  ch = nextChar();
                 }
               }
              catch(EndOfInputException e)
               {
                // An unclosed comment is an error rather than an end-of-input token.
                throw unexpectedEnd();
               }

            default: break;
           }
         }

        // The start endpoint is a copy of the position of the token's first character, so later
        // reads do not move it.
        currentToken.location = new Span((Endpoint)position.clone());

        switch(ch)
         {
          case '{': currentToken.mode =  4; break;
          case '}': currentToken.mode =  5; break;
          case '(': currentToken.mode =  6; break;
          case ')': currentToken.mode =  7; break;
          case '[': currentToken.mode =  8; break;
          case ']': currentToken.mode =  9; break;
          case ',': currentToken.mode = 10; break;
          case '?': currentToken.mode = 11; break;
          case ':': currentToken.mode = 12; break;
          case ';': currentToken.mode = 13; break;
          case '=':

            // '==' gives comparison mode 21 with type 0; a single '=' gives mode 14.
            if(peekChar() == '=')
             {
              currentToken.mode = 21;
              currentToken.tokenType = 0;
              nextChar();
             }
            else
             currentToken.mode = 14;

          break;

          case '@': currentToken.mode = 15; break;
          case '+': currentToken.mode = 16; break;
          case '-':

            // '->' is given mode 3, the same as '.'.
            if(peekChar() == '>')
             {
              currentToken.mode = 3;
              nextChar();
             }
            else
             currentToken.mode = 17;

          break;

          case '*': currentToken.mode = 18; break;
          case '/': currentToken.mode = 19; break;
          case '%': currentToken.mode = 20; break;
          case '!':

            // '!=' is comparison type 1; a lone '!' gives mode 22.
            if(peekChar() == '=')
             {
              currentToken.mode = 21;
              currentToken.tokenType = 1;
              nextChar();
             }
            else
             currentToken.mode = 22;

          break;

          case '.':
            currentToken.mode = 3;
          break;

          case '<':
            // '<' and '>' always give mode 21; a following '=' picks types 3 and 5, otherwise 2
            // and 4.
            currentToken.mode = 21;

            if(peekChar() == '=')
             {
              currentToken.tokenType = 3;
              nextChar();
             }
            else
             currentToken.tokenType = 2;

          break;

          case '>':
            currentToken.mode = 21;

            if(peekChar() == '=')
             {
              currentToken.tokenType = 5;
              nextChar();
             }
            else
             currentToken.tokenType = 4;

          break;

          case '&':
            // Only '&&' is a token (mode 24); a single '&' is rejected, as is a single '|' below.
            if(peekChar() == '&')
             {
              currentToken.mode = 24;
              nextChar();
             }
            else
             throw unexpectedChar(ch);

          break;

          case '|':
            if(peekChar() == '|')
             {
              currentToken.mode = 23;
              nextChar();
             }
            else
             throw unexpectedChar(ch);

          break;

          default:

            // Both quote kinds start a string; a number must start with a digit, so '.5' scans as
            // '.' followed by 5.
            if(ch == '\'' || ch == '"')
             readString(ch);
            else if(Character.isDigit(ch))
             readNumber(ch);
            else
             {
              StringBuffer text = new StringBuffer();

              // Identifiers start with a letter or '_' and continue with letters, digits or '_';
              // peekChar is used so the first following character stays unread.
              if(Character.isLetter(ch) || ch == '_')
               {
                // Read identifier lexeme...
                for(;;)
                 {
                  text.append(ch);
                  ch = peekChar();

                  if(!Character.isLetterOrDigit(ch) && ch != '_')
                   break;

                  nextChar();
                 }

                String identifier = text.toString();

                // The keywords are matched ignoring case, so NULL and True are literals (mode 1)
                // with ready-made nodes.
                if(identifier.equalsIgnoreCase("null"))
                 {
                  currentToken.mode = 1;
                  currentToken.node = new EmptyExpression(currentToken.location);
                 }
                else if(identifier.equalsIgnoreCase("true"))
                 {
                  currentToken.mode = 1;
                  currentToken.node = new BooleanConstant(currentToken.location, Boolean.TRUE);
                 }
                else if(identifier.equalsIgnoreCase("false"))
                 {
                  currentToken.mode = 1;
                  currentToken.node = new BooleanConstant(currentToken.location, Boolean.FALSE);
                 }
                else
                 {
                  // Any other word is an identifier, mode 2, with its text kept in tokenText.
                  currentToken.mode = 2;
                  currentToken.tokenText = identifier;
                 }
               }
              else
               throw unexpectedChar(ch);
             }

         }

        // The end endpoint is the position of the token's last character, inclusive, which textOf
        // relies on.
        currentToken.location.end = (Endpoint)position.clone();
        break;
       }
     }
    catch(EndOfInputException e) // check for end of input
     {
      // End of input before any token character gives mode 25 with a span at the last character
      // read.
      currentToken.mode = 25;
      currentToken.location = new Span((Endpoint)position.clone());
     }

    return currentToken;
   }


  /*********************************************
   * Read string constant.
   *********************************************/

  private void readString(char first) throws FlexQueryException
   {
    // Called after the opening quote is consumed; the string ends only at an unescaped copy of
    // that same quote, so 'a"b' contains a double quote.
    StringBuffer buffer = new StringBuffer();
    boolean escaped = false;

    try
     {
      for(;;)
       {
        char ch = nextChar();

        if(ch == first && !escaped)
         break;
        else if(escaped)
         {
          escaped = false;

          switch(ch)
           {
            case 't':  ch =  '\t'; break;
            case 'r':  ch =  '\r'; break;
            case 'n':  ch =  '\n'; break;
            case 'b':  ch =  '\b'; break;
            case 'f':  ch =  '\f'; break;
            case '\\': ch = '\\';  break;
            case '"':  ch = '"';   break;
            case '\'': ch = '\''; break;
            case 'u':
             {
              StringBuffer reader = new StringBuffer();
              reader.append(ch);
              int value = 0;

              for(int i = 4; --i >= 0; )
               {
                ch = nextChar();
                int digit = Character.digit(ch, 16);

                // The error quotes the 'u' and the digits read so far, without the bad character.
                if(digit < 0)
                 throw invalidEscape(reader.toString());

                value = (value << 4) | digit;
                reader.append(ch);
               }

              ch = (char)value;

             }

            break;

            // Any other character after a backslash is rejected.
            default:
             throw invalidEscape(String.valueOf(ch));
           }
         }
        else if(ch == '\\')
         {
          escaped = true;
          continue;
         }

        buffer.append(ch);
       }
     }
    catch(EndOfInputException e) // check for end of input
     {
      throw new FlexQueryException("Unfinished string constant",
                                   this.text,
                                   new Span(position));
     }

    // The node's span still covers only the opening quote; nextToken sets its end after this
    // returns.
    currentToken.mode = 1;
    currentToken.node = new StringConstant(currentToken.location, buffer.toString());
   }


  /*********************************************
   * Read decimal number or a part of it, if it contains separator '.'.
   *********************************************/

  private void readNumber(char ch) throws FlexQueryException, EndOfInputException
   {
    StringBuffer buffer = new StringBuffer();
    // Counts '.' characters; a second one is an error, so 1.2.3 is rejected when the second '.' is
    // seen.
    int fractionSeparatorFound = 0;

    for(;;)
     {
      buffer.append(ch);

      // A letter right after digits, as in 12abc, is consumed and reported, so the error points at
      // the letter.
      if(Character.isLetter(ch = peekChar()))
       {
        nextChar();
        throw unexpectedChar(ch);
       }
      else if(ch == '.')
       {
        if(fractionSeparatorFound > 0)
         throw unexpectedChar(ch);

        fractionSeparatorFound++;
       }
      else if(!Character.isDigit(ch))
       {
        // The number ends at the first other character, which stays unread; peekChar returns a
        // space past the end, so a number at the end of the text also stops here.
        currentToken.mode = 1;

        try
         {
          // Digit-only text that fits an int becomes an IntConstant, e.g. 42.
          Integer integer = Integer.valueOf(buffer.toString());
          currentToken.node = new IntConstant(currentToken.location, integer);
          return;
         }
        catch(NumberFormatException e)
         {
          // this may be too big for integer...
         }

        try // ...try again with double
         {
          // Text with a '.' or too large for an int, such as 1.5 or 2147483648, becomes a
          // NumberLiteral; a trailing '.' as in 1. is accepted by Double.valueOf.
          Double value = Double.valueOf(buffer.toString());
          currentToken.node = new NumberLiteral(currentToken.location, value);
         }
        catch(NumberFormatException f)
         {
          // this is something weird...
         }

        break;
       }

      // Consumes the digit or '.' just peeked; it is appended at the top of the next pass.
      nextChar();
     }

   }


  /*********************************************
   * Returns invalid escape sequence error.
   *********************************************/

  private FlexQueryException invalidEscape(String escape)
   {
    return new FlexQueryException(StringUtils.format("Invalid escape character: '\\%1%'", escape),
                                  text,
                                  new Span(position));
   }


  /*********************************************
   * Returns unexpected character error.
   *********************************************/

  private FlexQueryException unexpectedChar(char badone)
   {
    return new FlexQueryException(StringUtils.format("Unexpected character '%1%'", String.valueOf(badone)),
                                  text,
                                  new Span(position));
   }


  /*********************************************
   * Returns unexpected end.
   *********************************************/

  protected final FlexQueryException unexpectedEnd()
   {
    return new FlexQueryException("Unexpected end of expression",
                                  text,
                                  new Span(position));
   }


  /*********************************************
   * Returns next character of expression.
   *********************************************/

  private char nextChar() throws EndOfInputException
   {
    // position.offset points at the last character returned, so the next one is at offset + 1.
    int index = position.offset + 1;

    if(index >= length)
     throw new EndOfInputException();

    char ch = text.charAt(index);

    switch(ch)
     {
      // In a \r\n pair only the \r counts as a new line; the \n changes neither line nor column.
      case '\n':
      {
        // '\n' after '\r' does not start another line
        int at = position.offset;
        if(at >= 0 && text.charAt(at) == '\r')
          break;
       }
      case '\r':

        // A lone \n falls through to here; both reset the column to 0, so the next character is
        // column 1.
        ++(position.line);
        position.column = 0;

      break;

      default:
        ++position.column;
     }

    position.offset = index;
    return ch;
   }


  /*********************************************
   * Returns expression character that follows the current one,
   * but do not increment current pointer.
   *********************************************/

  private char peekChar()
   {
    int index = position.offset + 1;
    // Past the end a space is returned, so lookahead at the end acts like whitespace and never
    // throws.
    return index < length ? text.charAt(index) : ' ';
   }


  /*********************************************
   * Ignore all characters up to the end of line.
   *********************************************/

  private void skipLineComment()
   {
    for(;;)
     {
      int index = position.offset + 1;

      if(index >= length)
       break;

      char ch = text.charAt(index);

      // The loop stops before the line break without consuming it, leaving line counting to
      // nextChar; each skipped character advances the column.
      if(ch == '\r')
       break;

      if(ch == '\n')
       {
        int at = position.offset;

        if(at >= 0 && text.charAt(at) != '\r')
         break;
       }
      else
       ++position.column;

      position.offset = index;
     }

   }


  /*********************************************
   * Returns source text of specific range.
   *********************************************/

   final String textOf(Span range)
    {
     // Span ends are inclusive, hence the +1: first 2 and second 4 give 3 characters.
     return text.substring(range.start.offset, range.end.offset + 1);
    }


  /*********************************************
   * Internal data.
   *********************************************/

  protected ParseContext lastToken = null;
  protected ParseContext currentToken;
  protected FlexQueryParser scanner;
  String text;
  private int length;
  /**
   * Current read position; offset, line and column describe the last character consumed.
   */
  private Endpoint position;


  /*********************************************
   * Special exception class to indicate that end of input has been reached.
   *********************************************/

  private static class EndOfInputException extends Exception
   {
    public EndOfInputException()
     {
      return;
     }
   }

 }
