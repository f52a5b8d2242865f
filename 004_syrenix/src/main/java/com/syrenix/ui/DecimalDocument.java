package com.syrenix.ui;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// A DecimalDocument is a document that contains a number, provides for
// the decimal separator, and can accept point numbers. We determine the
// separator by using the current default number format.
//
// Exponents are not accepted.

public class DecimalDocument extends PlainDocument {
  // The decimal separator of the default number format.
  private char decimalSeparator;

  // True if plus and minus signs are rejected.

  private boolean unsigned = false;

  // Construct an empty decimal-point document.

  public DecimalDocument() {
    NumberFormat fmt = NumberFormat.getNumberInstance();

    // If the default format is not a DecimalFormat, '.' is used as the separator.
    decimalSeparator =
      (fmt instanceof DecimalFormat) ?
      ((DecimalFormat)fmt).getDecimalFormatSymbols().getDecimalSeparator() :
      '.';
  }

  // Set whether plus and minus signs are rejected.

  public void setUnsigned(boolean yes)
    { unsigned = yes; }

  // Set whether plus and minus signs are accepted (the opposite of
  // setUnsigned).

  public void setAllowSign(boolean allowSign)
    { unsigned = !allowSign; }

  // Receive a string into the document. Only its first character is
  // checked; strings starting with an unfitting character are rejected.

  public void insertString(int offs, String s, AttributeSet attrs)
    throws BadLocationException {
    // Strings that start with anything other than a digit, a sign or the separator are dropped
    // silently, with no exception.
    if(s.length() == 0)
      return;

    String current = super.getText(0, super.getLength());
    char next = s.charAt(0);

    // With signs allowed, "-" at offset 0 of "12" is accepted, but a second sign, or a sign at
    // offset 2, is dropped. A second separator is dropped the same way.
    if(
      (next == '-' || next == '+') &&
      (unsigned || offs != 0 || current.indexOf('-') >= 0 ||
        current.indexOf('+') >= 0)
    ) {
      // A sign may only be added at the start of the field, only once,
      // and never when signs are rejected.

      ;
    }
    else if(next == decimalSeparator && current.indexOf(decimalSeparator) >= 0)
      ;
    else if(offs == 0 && (current.startsWith("-") || current.startsWith("+")))
      ;
    else if(
      Character.isDigit(next) ||
      next == '-' || next == '+' || next == decimalSeparator
    )
      super.insertString(offs, s, attrs);
  }

  // Return true if we believe that the current value is a number.

  public boolean isNumber() {
    boolean good = false;

    try {
      // An empty document or a lone sign does not parse, so it is not a number.
      Double.parseDouble(getText(0, getLength()).trim().replace(decimalSeparator, '.'));
      good = true;
    }
    catch(NumberFormatException nfe)
      { }
    catch(BadLocationException ble)
      { }
    return good;
  }
}
