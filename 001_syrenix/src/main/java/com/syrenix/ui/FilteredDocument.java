/*
 * A plain text document that accepts only digits, optionally with a leading sign, and optionally
 * caps its length; insertString filters and inserts one character at a time.
 */
package com.syrenix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilteredDocument extends PlainDocument {
  private boolean signed = false;
  /**
   * Zero or less means no length limit.
   */
  private int maxLength = 0;

  public FilteredDocument() {
  }

  public FilteredDocument(boolean flag) {
    signed = flag;
  }

  public FilteredDocument(boolean flag, int maxLen) {
    signed = flag;
    maxLength = maxLen;
  }

  public void setSigned(boolean flag) {
    signed = flag;
  }

  public void insertString(int offset, String str, AttributeSet param) throws BadLocationException {
    int length = str.length();

    for (int i = 0; i < length; i++) {
      char ch = str.charAt(i);

      // Only digits pass, and a sign only at the start when the flag is on.
      switch (ch) {
        case '+':
        case '-':
          if (!signed || offset != 0) {
            continue;
          }
          break;

        default:
          // Nothing goes before a sign at the start.
          if (!Character.isDigit(ch) || offset == 0 && getLength() > 0 && !Character.isDigit(getText(0, 1).charAt(0))) {
            continue;
          }
          break;
      }

      if (maxLength > 0) {
        // An insertion point at or past the cap ends the whole call, so the remaining characters
        // are dropped.
        if (offset >= maxLength) {
          return;
        }
        if (getLength() >= maxLength) {
          // When the text is full, the character at the insertion point is removed first, so new
          // input overwrites: with maxLength 3 and text "123", inserting '9' at offset 1 gives
          // "193".
          remove(offset, 1);
        }
      }

      super.insertString(offset, String.valueOf(ch), param);
      offset++;
    }
  }
}
