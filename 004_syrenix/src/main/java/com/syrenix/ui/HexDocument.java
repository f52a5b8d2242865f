package com.syrenix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// Special text document that only allows hex digits.
public class HexDocument extends PlainDocument
{
  private int maxLength = 0; //no limit

  // Creates the document with unlimited length.
  public HexDocument() {
  }

  // Creates the document with the specified maximum number of
  // digits (0=unlimited).
  public HexDocument(int maxLength) {
    this.maxLength = maxLength;
  }

  // Override: inserts only the hex digits of the string.
  public void insertString(int offset, String str, AttributeSet attrs)
    throws BadLocationException
  {
    int length = str.length();
    for (int i = 0; i < length; ++i) {
      char next = str.charAt(i);
      // Accepts 0-9, a-f and A-F, and also other Unicode digit forms, which are inserted
      // unchanged.
      if (Character.digit(next, 16) < 0)
        continue;

      // Do not append if maximum length reached.
      if (maxLength > 0) {
        // With maxLength 4, inserting "9" at offset 1 into ABCD replaces C... no: it removes B and
        // gives A9CD. Inserting at offset 4 drops the digit.
        if (offset >= maxLength)
          return;
        else if (getLength() >= maxLength)
          remove(offset, 1); //overwrite character at insert position
      }

      // Insert the digit, advance insert position.
      super.insertString(offset, String.valueOf(next), attrs);
      ++offset;
    }
  }
}
