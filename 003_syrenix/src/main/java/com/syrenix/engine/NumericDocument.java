package com.syrenix.engine;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A Document that contains only a number, signed or unsigned.
 *
 */
public class NumericDocument extends PlainDocument {
    /**
     * Locale decimal separator, e.g. ',' in many European locales.
     */
    private char decimalSeparator;
    private boolean allowSign = false;

    public NumericDocument() {
        NumberFormat numberFmt = NumberFormat.getNumberInstance();
        if (numberFmt instanceof DecimalFormat) {
            decimalSeparator =
                ((DecimalFormat) numberFmt).getDecimalFormatSymbols()
                .getDecimalSeparator();
        } else {
            // Fallback when the locale format is not a DecimalFormat.
            decimalSeparator = '.';
        }
    }

    public void setAllowSign(boolean allowSign) {
        this.allowSign = allowSign;
    }

    /**
     * Only the first character of str decides acceptance; the rest is inserted as given.
     */
    public void insertString(int offset, String str, AttributeSet attrSet)
    throws BadLocationException {

        // Checked first because charAt(0) below needs at least one character.
        if (str.length() == 0) {
            return;   // Ignore empty strings
        }

        String content = super.getText(0, super.getLength());
        char ch = str.charAt(0);

        if (ch == '-' || ch == '+') {
            // A sign is only accepted at the start, when no sign is present
            // yet and the allowSign flag is on
            if (!allowSign || offset != 0 || (content.indexOf('-') >= 0) ||
                (content.indexOf('+') >= 0)) {
                return;
            }
        } else if (ch == decimalSeparator) {
            // Only one decimal separator is allowed in the whole content.
            if (content.indexOf(decimalSeparator) >= 0) {
                // We already have a decimal separator - ignore this entry
                return;
            }
        } else if (!Character.isDigit(ch) && ch != '-' && ch != '+' &&
                   ch != decimalSeparator) {
            // Invalid character - ignore it
            return;
        }
        if (offset == 0 && (content.startsWith("-") || content.startsWith("+"))) {
            // Nothing goes before the sign
            return;
        }
        super.insertString(offset, str, attrSet);
    }

    /**
     * True only if the trimmed text parses as a double; empty text and a lone "-" give false.
     */
    public boolean isNumber() {
        boolean result = false;
        try {
            String str = getText(0, getLength());
            // Ignore any leading or trailing spaces
            Double.parseDouble(str.trim().replace(decimalSeparator, '.'));
            result = true;
        } catch (NumberFormatException ex) {
        } catch (BadLocationException ex) {
        }
        return result;
    }
}
