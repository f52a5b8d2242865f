package com.syrenix.ui;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
* Model for numeric JTextFields
*/

public class NumericDocument
extends PlainDocument
{
   private char decimalSeparator;
   private boolean allowNegative=false;

   public NumericDocument()
   {
	   // The decimal separator comes from the default locale. It is '.' when the format is not a
	   // DecimalFormat.
	   NumberFormat nf=NumberFormat.getNumberInstance();
	   decimalSeparator=
		(nf instanceof DecimalFormat ?
		 ((DecimalFormat)(nf)).getDecimalFormatSymbols()
		  .getDecimalSeparator() : '.');
   }

   /** When set, "-" and "+" signs are accepted.
    */

   public void setAllowNegative(boolean allow)
   {
       allowNegative=allow;
   }

   /**
    * Only the first character of the inserted text is checked. A sign is accepted only at offset
    * 0, only when none is present, and only while allowNegative is true. At most one decimal
    * separator is allowed.
    */
   public void insertString(int offs, String str, AttributeSet a)
               throws BadLocationException
   {
       if( str.length()==0 )
           return;

       String text=super.getText(0, super.getLength());
       char c=str.charAt(0);

       // "-" and "+" sign
       if( ((c == '-' || c=='+') &&
            (!allowNegative || offs!=0 || text.indexOf('-')>=0 || text.indexOf('+')>=0)) )
           return;

       if( c==decimalSeparator && text.indexOf(decimalSeparator)>=0 )
           return;

       if( !Character.isDigit(c) && c!='-' && c!='+' && c!=decimalSeparator )
           return;

       if( offs==0 && (text.startsWith("-") || text.startsWith("+")) )
           return;

       super.insertString(offs, str, a);
   }

   /**
    * The text is trimmed before parsing, so empty or blank text is not numeric.
    */
   public boolean isNumeric()
   {
       boolean flag=false;
       try {
         Double.parseDouble(getText(0, getLength()).trim().replace(decimalSeparator, '.'));
         flag=true;
       }
       catch( NumberFormatException nfx ) {}
       catch( BadLocationException blx ) {}

       return flag;
   }

} // class NumericDocument
