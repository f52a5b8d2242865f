/*
 * Edits a text setting either in a JTextField or as a read-only JLabel, each paired with a "..."
 * button that opens a TextInputDialog. setContext builds all components and must run before any
 * other call; PropertyTable calls it once per cached instance and onPropertyBound once per row.
 * While escaped is true, backslashes and newlines are shown as two-character sequences on one line
 * and turned back by getEditedText.
 */
package com.syrenix.inspector;

import com.syrenix.ui.StringUtils;
import com.syrenix.ui.SwingUtils;
import com.syrenix.ui.TextInputDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class TextPropertyEditor extends BaseEditor implements ActionListener {
   /**
    * PropertyTable uses this class as its editor and renderer cache key for type 1 settings. The no-arg
    * constructor builds nothing, so this instance has no components.
    */
   static final Class stringEditorClass = new TextPropertyEditor().getClass();
  
   protected JLabel label;
   protected JTextField textField;
   private JButton button;
   /**
    * disabledBackground is this panel's background as it is when setContext runs.
    */
   private Color enabledBackground, disabledBackground;
   private Border emptyBorder, focusBorder; 
   protected String title;
   /**
    * True only while openDialog runs, so focusLost ignores the focus change caused by the dialog.
    */
   private boolean dialogOpen;
   protected boolean escaped = true;
  
   public TextPropertyEditor() {
   }
  
   
   public void setContext(PropertyTable context) {
      super.setContext(context);
                
      enabledBackground = Color.white;
      // Captured before any enabled state is applied, so it keeps the panel's default background.
      disabledBackground = getBackground();
      
      emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
      // Uses the focus color of the owning table.
      focusBorder = BorderFactory.createLineBorder(this.context.focusColor, 1);

      label = new JLabel();
      SwingUtils.setSmallFont(label);
      label.setForeground(Color.black);  
      label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));  
      
      textField = new JTextField(); 
      
      button = new JButton("...");
      button.setMargin(new Insets(0, 0, 0, 0));
      // 23 pixels high, the same as PropertyTable's row height.
      button.setPreferredSize(new Dimension(20, 23));
      button.addActionListener(this);
      // A mouse click on the button does not take focus away from the text field.
      button.setRequestFocusEnabled(false);
      
      bindComponent(textField);
   }
   
   
   public void onPropertyBound(InspectorRow value) {
      super.onPropertyBound(value);
      // Reset per row, in case a previous dialog left the flag set.
      dialogOpen = false;
      title = value.getLabel();
   }
   
   
   private void updateBorder(boolean focus) {
      // The focus border is drawn only in the label form, that is when editable is false.
      setBorder(focus && !editable? focusBorder: emptyBorder);
   }
   
   
   /**
    * Shows the text field beside the button and always asks for the focus border, which
    * updateBorder applies only when editable is false.
    */
   void onPrepare(boolean focus) {
      removeAll(); 
      add(textField, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);
      updateBorder(true);
   }
   
   
   void onPrepareEditing(boolean focus) {
      removeAll(); 
      add(label, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);
      updateBorder(focus);
   }
   
   
   protected void setDisplayText(String text) {
      // Backslashes are escaped before newlines; the other order would double the backslash just
      // inserted for each newline. For example a, backslash, b, newline is shown as a\\b\n.
      if(escaped) {
         text = StringUtils.replaceChar(text, '\\', "\\\\");
         text = StringUtils.replaceChar(text, '\n', "\\n");
      }
      if(editable) {
         textField.setText(text); 
         textField.setCaretPosition(0);                  
      } else label.setText(text);
   }
   
   
   protected String getEditedText() {
      // Reads the field or the label, matching where setDisplayText wrote.
      String text = editable? textField.getText(): label.getText();
      if(!escaped) return text;
      // undo the escaping applied by setDisplayText
      StringBuffer b = new StringBuffer();
      int n = text.length();
      // State 1 means the previous character was a backslash not yet paired.
      int state = 0;
      for(int i = 0; i < n; i++) {
         char c = text.charAt(i);
         switch(c) {
         // A second backslash resets the state and falls into the next case, where it is appended
         // as a single backslash. Trace: backslash, backslash, n gives backslash followed by the
         // letter n.
         case '\\':
            if(state == 0) { state = 1; continue;}
            else state = 0;
         // A backslash followed by n becomes one newline character.
         case 'n':
            if(state != 0) { c = '\n'; state = 0; }
            break;
         default:
            // A backslash before any other character is kept as it stands; a backslash at the very
            // end of the text is dropped.
            if(state != 0) {
               b.append('\\');
               state = 0;
            }
         }
         b.append(c);         
      }
      return b.toString();
   }

   
   
   /**
    * Any value is shown through its toString.
    */
   public void setValue(Object value) {
      setDisplayText(value.toString());
   }
   
   public Object getValue() {
      return getEditedText();
   }
   

   public void setEnabled(boolean enabled) {
      setBackground(enabled? enabledBackground: disabledBackground);
      label.setEnabled(enabled);
      textField.setEnabled(enabled);
      button.setEnabled(enabled);
   }

   
   public void actionPerformed(ActionEvent event) {
      if(event.getSource() == button) {
         repaint();
         
         // The flag covers the whole openDialog call, including the dialog's own stop or cancel
         // event.
         dialogOpen = true;
         openDialog();
         dialogOpen = false;         
      }      
   }

   
   public void focusLost(FocusEvent event) {
      // Focus moving to the button or into the dialog does not end the edit; any other loss goes
      // to BaseEditor.
      if(!button.hasFocus() && !dialogOpen) super.focusLost(event);             
   }
   
 
   protected void openDialog() {
      TextInputDialog dialog = new TextInputDialog(SwingUtils.getAncestorDialog(context));
      dialog.setTitle(title);
      // The dialog starts from the decoded text, so newlines appear as real line breaks.
      dialog.setText(getEditedText());
      dialog.show();       
      // On confirm the text goes back through setDisplayText and editing stops; otherwise editing
      // is canceled. CustomCellEditor passes either outcome to the table.
      if(dialog.isConfirmed()) {
         setDisplayText(dialog.getText());
         fireEditingStopped();
      } else fireEditingCanceled();
   }  
   

}
