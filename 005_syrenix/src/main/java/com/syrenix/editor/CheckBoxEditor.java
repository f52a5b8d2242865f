/*
 * Editor for boolean properties built on a JCheckBox that commits every change at once. A mouse
 * click fires actionPerformed, and a Space or Insert press toggles the box through setValue, so
 * both paths end in stopEditing. The panel border marks edit mode or a highlighted display row.
 */
package com.syrenix.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

final class CheckBoxEditor extends AbstractEditor implements ActionListener 
{
  /**
   * Holds the class object, obtained by constructing one instance.
   */
  static final Class type = new CheckBoxEditor().getClass() ;

  private JCheckBox checkBox;

  public void initialize(EditorPanel editor) 
   {
      super.initialize(editor);
      // An anonymous subclass intercepts Space and Insert before the default key handling sees
      // them.
      checkBox = new JCheckBox() {
                     public void processKeyEvent(KeyEvent key) 
                     {
                        switch (key.getKeyCode()) 
                        {
                           case KeyEvent.VK_SPACE:
                           case KeyEvent.VK_INSERT:
                              // Only KEY_PRESSED toggles the box. The matching released and typed
                              // events are still consumed and never reach the default handling, so
                              // one key press toggles the box exactly once.
                              if (key.getID() == KeyEvent.KEY_PRESSED)
                                 setValue(checkBox.isSelected() ? Boolean.FALSE : 
                                                                  Boolean.TRUE);
                              key.consume();
                              break;

                           default:
                              super.processKeyEvent(key);
                        }
                     }
                  };
      checkBox.addActionListener(this);
      add(checkBox, BorderLayout.CENTER);
      // Binding happens after super.initialize, because bindComponent needs the editor reference.
      bindComponent(checkBox);
   }

   private void updateBorder(boolean selected)
   {
      // Edit mode and highlighted display rows use the editor's focus border with 3 extra pixels
      // on the left. Other rows use a plain empty border of 1, 4, 1 and 1 pixels.
      if (selected)
         setBorder(BorderFactory.createCompoundBorder(editor.focusBorder, 
            BorderFactory.createEmptyBorder(0, 3, 0, 0)));
      else
         setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
   }

   void enterEditMode(boolean moreFields) 
   {
      updateBorder(true);
   }

   void enterDisplayMode(boolean highlighted) 
   {
      updateBorder(highlighted);
   }

   public void setValue(Object value) 
   {
      // The value must be a Boolean. Another type raises ClassCastException, and null raises
      // NullPointerException.
      boolean enable = ((Boolean) value).booleanValue();
      if (checkBox.isSelected() != enable)
         checkBox.setSelected(enable);
      // stopEditing runs even when the value is unchanged. It only has an effect while the editor
      // is editing.
      stopEditing();
   }

   public Object getValue() 
   {
      return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
   }

   public void actionPerformed(ActionEvent event) 
   {
      stopEditing();
   }
}
