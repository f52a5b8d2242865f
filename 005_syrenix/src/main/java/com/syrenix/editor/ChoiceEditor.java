/*
 * Editor for properties with a fixed set of choices, shown as an editable combo box. Its items are
 * the string forms of the property type's choices. Values go in and come out as strings, and
 * getValue returns whatever trimmed text the field holds, even text that matches no choice. A cell
 * value is accepted only when it is a String, and only its first line is used.
 */
package com.syrenix.editor;

import java.util.Vector;

import com.syrenix.app.model.CellValue;

public class ChoiceEditor extends ComboBoxEditor
{ 
   static final Class type = new ChoiceEditor().getClass() ;

   public void initialize(EditorPanel editor) 
   {
      initializeEditable(editor);
   }

   public void setProperty(Property property) 
   {
      super.setProperty(property);
      // The item list is rebuilt on every setProperty, using toString on each choice.
      Object[] choices = property.getType().getChoices();
      Vector v = new Vector(choices.length);
      for (int i=0; i<choices.length; i++)
         v.add(choices[i].toString());
      setVectorItems(v);
   }

   public void setValue(Object value) 
   {
      comboBox.setSelectedItem(value.toString());
      // Moving the caret to position 0 keeps the start of the text in view.
      editorField.setCaretPosition(0);
   }

   public Object getValue() 
   {
      return editorField.getText().trim();
   }

   protected boolean acceptsValue(Property property, CellValue cellValue) 
   {
      return cellValue.getValue() instanceof String;
   }
   
   // Only the first line of a string value is used
   protected Object extractValue(Property property, CellValue cellValue) 
   {
      Object value = cellValue.getValue();
      if (value instanceof String) 
      {
         String s = (String) value;
         // For example, "Red\nBlue" becomes "Red". A string without a newline is returned
         // untrimmed, and a value that is not a string yields null.
         int i = s.indexOf('\n');
         if (i >= 0) 
            s = s.substring(0, i).trim();
         value = s;
      } 
      else 
         value = null;
      return value;
   }
}
