/*
 * Choice editor restricted to decimal numbers. The choices come from ChoiceEditor, while the
 * editor field uses a DecimalDocument. Values pass through a number format that keeps all fraction
 * digits and come back as a Number, or zero when the text cannot be parsed. Unlike ChoiceEditor,
 * it leaves the check and extraction of cell values to the property itself.
 */
package com.syrenix.editor;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.DecimalDocument;
import com.syrenix.app.model.CellValue;

import java.text.NumberFormat;
import java.text.ParseException;

final class NumericChoiceEditor extends ChoiceEditor 
{
   static final Class type = new NumericChoiceEditor().getClass();

   private NumberFormat format;
   private DecimalDocument document;

   public void initialize(EditorPanel editor)
   {
      super.initialize(editor);
      format = NumberFormat.getNumberInstance();
      format.setMaximumFractionDigits(Integer.MAX_VALUE);
      document = new DecimalDocument();
      // The document is replaced only after super.initialize has set up the editor field.
      editorField.setDocument(document);
   }

   public void setProperty(Property property)
   {
      super.setProperty(property);
      // Type codes 1 and 5 allow a sign. All other codes are unsigned.
      switch (property.getType().getTypeCode()) 
      {
      case 1:
      case 5:
         document.setAllowSign(true);
         break;

      default:
         document.setAllowSign(false);
      }
   }

   public void setValue(Object value)
   {
      // The value's string form is parsed as a double and reformatted, so "2.50" becomes "2.5"
      // before ChoiceEditor selects it. Text that is not numeric raises NumberFormatException.
      super.setValue(format.format(Double.parseDouble(value.toString())));
   }

   public Object getValue()
   {
      Number value;
      try 
      {
         // super.getValue returns the trimmed field text.
         value = format.parse(super.getValue().toString());
      } 
      catch (ParseException ex) 
      {
         value = ArrayUtil.ZERO_NUMBER;
      }
      return value;
   }

   /**
    * Both overrides send the decision back to the property, replacing ChoiceEditor's rule that
    * accepts only strings and uses the first line.
    */
   protected boolean acceptsValue(Property property, CellValue cellValue)
   {
      return property.accepts(cellValue);
   }

   protected Object extractValue(Property property, CellValue cellValue)
   {
      return property.extract(cellValue);
   }
}
