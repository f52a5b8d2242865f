/*
 * Text-field editor for whole numbers. setValue formats the number's int value with the locale
 * number format, and getValue parses the trimmed text back, falling back to 0 when the text cannot
 * be parsed. The document decides, from the property's type code, whether a minus sign may be
 * typed.
 */
package com.syrenix.editor;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.SignedNumberDocument;

import java.text.NumberFormat;
import java.text.ParseException;

final class IntegerEditor extends TextFieldEditor 
{
   static final Class type = new IntegerEditor().getClass();

   private NumberFormat format;
   private SignedNumberDocument document;

   public void initialize(EditorPanel editor)
   {
      super.initialize(editor);
      format = NumberFormat.getNumberInstance();
      // Parsing stops at the decimal separator, so in an English locale "12.7" is read as 12.
      format.setParseIntegerOnly(true);
      document = new SignedNumberDocument();
      textField.setDocument(document);
   }

   public void setProperty(Property property)
   {
      super.setProperty(property);
      // Type codes 1 and 3 allow a sign. Every other code allows unsigned input only.
      switch (property.getType().getTypeCode()) 
      {
      case 1:
      case 3:
         document.setAllowSign(true);
         break;

      default:
         document.setAllowSign(false);
      }
   }

  /**
   * Sets the new content as a formatted string.
   */
   public void setValue(Object value)
   {
      // The value must be a Number, and any fraction is truncated, so 3.9 shows as "3".
      int number = ((Number) value).intValue();
      setText(format.format(number));
   }

   public Object getValue()
   {
      int value = 0;
      try 
      {
         // Grouping separators are accepted, so in an English locale "1,234" is read as 1234.
         value = format.parse(getText().trim()).intValue();
      } 
      catch (ParseException ex)
      {
         // unparsable input yields 0
      }
      return ArrayUtil.boxInt(value);
   }
}
