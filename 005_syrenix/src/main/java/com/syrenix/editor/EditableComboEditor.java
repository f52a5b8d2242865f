/*
 * Editable combo box editor that trims text both when setting and when reading a value. Right
 * after initialize it shows the model's default value.
 */
package com.syrenix.editor;

final class EditableComboEditor extends ComboBoxEditor 
{
   static final Class type = new EditableComboEditor().getClass();

   public void initialize(EditorPanel editor)
   {
      initializeEditable(editor);
      setValue(editor.getModel().getDefaultValue());
   }

   public void setValue(Object value)
   {
      comboBox.setSelectedItem(value.toString().trim());
      editorField.setCaretPosition(0);
   }

   public Object getValue()
   {
      return editorField.getText().trim();
   }
}
