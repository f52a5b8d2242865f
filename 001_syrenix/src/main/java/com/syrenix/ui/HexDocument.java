package com.syrenix.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts only hexadecimal digits, optionally limited in length.
 */
public class HexDocument extends PlainDocument {

    /**
     * The default of 0 means there is no length limit.
     */
    private int maxLength;

    /**
     * Constructs the document.
     */
    public HexDocument() {
    }

    /**
     * Constructs the document.
     */
    public HexDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Overrides to insert only valid characters, and limit the string length
     * if specified.
     */
    public void insertString(
        int offset, String str, AttributeSet a) throws
        BadLocationException {
        int n = str.length();
        char c;
        for (int i = 0; i < n; i++) {
            c = str.charAt(i);
            // Other characters are dropped silently. Character.digit also accepts non-ASCII digits
            // and fullwidth Latin letters.
            if (Character.digit(c, 16) >= 0) {
                if (maxLength > 0) {
                    // Input at or beyond the limit is ignored. When the text is full, the
                    // character at the offset is overwritten: with a limit of 4, typing '1' at
                    // offset 1 of "ABCD" gives "A1CD".
                    if (offset >= maxLength)
                        return;
                    if (getLength() >= maxLength)
                        remove(offset, 1);
                }
                super.insertString(offset, String.valueOf(c), a);
                // The offset advances so accepted characters keep their order.
                offset++;
            }
        }
    }
}
