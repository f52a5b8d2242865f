package com.syrenix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// Special document containing a decimal number only. Each key must be
// a digit, or a '+' or '-' sign at offset 0 while the allowSign flag
// is true.
public class SignedNumberDocument extends PlainDocument
{
  private boolean allowSign = false;
  private int maxLength = 0;

  // Creates the document with the sign flag cleared and unlimited length.
  public SignedNumberDocument() {}

  // Creates the document with the specified sign flag and unlimited length.
  public SignedNumberDocument(boolean allowSign) {
    this.allowSign = allowSign;
  }

  // Creates the document with the specified sign flag and maximum
  // length (0 = unlimited).
  public SignedNumberDocument(boolean allowSign, int maxLength) {
    this.allowSign = allowSign;
    this.maxLength = maxLength;
  }

  // Sets the sign flag.
  public void setAllowSign(boolean allowSign) {
    this.allowSign = allowSign;
  }

  // Override: inserts only the accepted characters of the string.
  public void insertString(int offset, String str, AttributeSet attrs)
    throws BadLocationException
  {
    int length = str.length();
    for (int i = 0; i < length; ++i) {
      char next = str.charAt(i);
      switch (next) {
        case '-':
        case '+':
          if (allowSign && offset == 0)
            break;
          // A sign at any other offset, or while allowSign is false, is dropped.
          continue;

        default:
          // Character.isDigit also accepts non-ASCII Unicode digits, which are inserted unchanged.
          // Nothing goes before a sign at the start.
          if (!Character.isDigit(next) || offset == 0 && getLength() > 0 && !Character.isDigit(getText(0, 1).charAt(0)))
            continue;
      }

      // Do not append if maximum length reached.
      if (maxLength > 0) {
        // At or past maxLength the rest of the string is discarded. When the document is full, the
        // character at the insert position is replaced instead.
        if (offset >= maxLength)
          return;
        else if (getLength() >= maxLength)
          remove(offset, 1); //overwrite character at insert position
      }

      // Insert the string.
      super.insertString(offset, String.valueOf(next), attrs);
      // Advancing keeps the accepted characters of one string in their original order.
      ++offset; //advance insert position
    }
  }
}
