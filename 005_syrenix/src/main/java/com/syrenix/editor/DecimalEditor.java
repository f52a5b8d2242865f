package com.syrenix.editor;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.DecimalDocument;

import java.text.NumberFormat;
import java.text.ParseException;

final class DecimalEditor extends TextFieldEditor 
{
   static final Class type = new DecimalEditor().getClass();

   private NumberFormat format;
   private DecimalDocument document;
   /**
    * Type code of the current property, kept for the conversion in getValue.
    */
   private int typeCode;

   public void initialize(EditorPanel editor)
   {
      super.initialize(editor);
      format = NumberFormat.getNumberInstance();
      format.setMaximumFractionDigits(Integer.MAX_VALUE);
      document = new DecimalDocument();
      textField.setDocument(document);
   }

   public void setProperty(Property property)
   {
      super.setProperty(property);

      typeCode = property.getType().getTypeCode();
      switch (typeCode) 
      {
      case 1:
      case 3:
      case 5:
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
      // The number format keeps all fraction digits, e.g. 2.34567 shows as "2.34567".
      double number = Double.parseDouble(value.toString());
      setText(format.format(number));
   }

   public Object getValue()
   {
      Number value;
      try 
      {
         // The result is a Long for whole numbers and a Double otherwise. Empty text throws.
         value = format.parse(getText().trim());
      } 
      catch (ParseException ex) 
      {
         // The fallback also passes through the type 2 conversion below.
         value = ArrayUtil.ZERO_NUMBER;
      }

    // Values of type 2 are converted with the editor's units
      if (typeCode == 2)
         value = new Float(editor.getUnits().toDisplay(value.floatValue()));

    // Other values are returned in raw form
      return value;
   }
}
