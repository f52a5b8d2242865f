/*
 * Abstract base for the property-table editors: a panel that wraps one bound component and serves
 * both as a display renderer and as a live editor. A subclass builds its component in initialize
 * and passes it to bindComponent, so initialize must run first. Focus events on that component, or
 * explicit calls from the subclass, reach stopEditing or cancelEditing, which notify the
 * registered CellEditorListeners only while the EditorPanel reports that it is editing.
 * setProperty resets the focus tracking for each new property.
 */
package com.syrenix.editor;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import com.syrenix.app.model.CellValue;

public abstract class AbstractEditor extends JPanel implements CellRenderer, 
                                                               FocusListener 
{
   /**
    * Owning panel, set by initialize. bindComponent, cancelEditing and stopEditing dereference it,
    * so it must be set before any of them runs.
    */
   protected EditorPanel editor;
   /**
    * Set from package code. validate reads it to pull focus back into the bound component after
    * layout.
    */
   protected boolean focused = false;

   private JComponent component = null;
   /**
    * Holds CellEditorListener entries added through addListener.
    */
   private ArrayList listeners = new ArrayList();
   /**
    * A single event whose source is this editor, reused for every stop and cancel notification.
    */
   private ChangeEvent changeEvent = new ChangeEvent(this);
   protected Property property;
   /**
    * True only after a permanent focus gain since the last setProperty. focusLost checks it.
    */
   private boolean focusEntered;

   public AbstractEditor() 
   {
      super(new BorderLayout());
   }

   public void initialize(EditorPanel editor) 
   {
      this.editor = editor;
   }

   void setFocused(boolean focused) 
   {
      this.focused = focused;
   }

   protected void bindComponent(JComponent component) 
   {
      // Registering this panel as a focus listener links the component's focus loss to
      // stopEditing. Making the editor panel the next focusable component sends focus back to the
      // panel when it leaves.
      this.component = component;
      component.addFocusListener(this);
      component.setNextFocusableComponent(editor);
   }

   public void requestFocus() 
   {
      if (component != null) 
         component.requestFocus();
   }

   public void focusGained(FocusEvent event)
   {
      // Temporary focus changes are ignored, so they neither arm nor end the edit.
      if (!event.isTemporary())
         focusEntered = true;
   }

   public void focusLost(FocusEvent event) 
   {
      // Editing ends only on a permanent loss that follows a permanent gain for the current
      // property. A loss that comes before any such gain is ignored.
      if (!event.isTemporary() && focusEntered)
         stopEditing();
   }

   public boolean isFocusCycleRoot()
   {
      return true;
   }

   public boolean isManagingFocus() 
   {
      return true;
   }

  /**
   * Informs the editor that it has entered edit mode.
   */
   JComponent setEditMode(boolean moreFields) 
   {
      // Runs the subclass hook and returns the panel itself as the component to show in the cell.
      enterEditMode(moreFields);
      return this;
   }

  /**
   * Informs the editor that it is used for display, passing
   * a flag indicating whether the cell is highlighted.
   */
   public JComponent setDisplayMode(boolean highlighted) 
   {
      enterDisplayMode(highlighted);
      return this;
   }

   /**
    * Empty hooks. CheckBoxEditor overrides both to switch its border.
    */
   void enterEditMode(boolean moreFields)
   {
   }

   void enterDisplayMode(boolean highlighted) 
   {
   }

   public void setProperty(Property property) 
   {
      this.property = property;
      // Clearing the flag keeps a stale focus loss from ending an edit of the newly set property.
      focusEntered = false;
   }

   public abstract void setValue(Object value);

   public abstract Object getValue();

   public void setEnabled(boolean enable) 
   {
      if (component != null) 
         component.setEnabled(enable);
   }

   protected boolean validateInput()
   {
      return true;
   }

   void addListener(CellEditorListener listener) 
   {
      listeners.add(listener);
   }

   void removeListener(CellEditorListener listener) 
   {
      if (listeners != null) 
         listeners.remove(listener);
   }

   protected void cancelEditing() 
   {
      if (editor.isEditing()) 
      {
         // Listeners are called from last to first. A listener that removes itself during the
         // callback therefore does not shift the entries still to be called.
         int n = listeners.size();
         while (--n >= 0)
            ((CellEditorListener) listeners.get(n)).editingCanceled(changeEvent);
      }
   }

   protected void stopEditing() 
   {
      if (editor.isEditing()) 
      {
         int n = listeners.size();
         while (--n >= 0)
            ((CellEditorListener) listeners.get(n)).editingStopped(changeEvent);
      }
   }

   protected void stopEditingLater() 
   {
      // Defers stopEditing until events already waiting on the AWT event queue have been handled.
      EventQueue.invokeLater(new Runnable() 
         {
            public void run() 
            {   
               stopEditing(); 
            }
         });
   }

   // Lays out the panel and, while focused, gives the focus back to the bound component
   public void validate() 
   {
      synchronized (getTreeLock()) 
      {
         validateTree();
      }
      if (focused && component != null)
      {
         // For a combo box, focus is requested only while its popup is not showing.
         if (component instanceof JComboBox) 
         {
            JComboBox c = (JComboBox) component;
            if (!c.isPopupVisible())
               c.requestFocus();
         }
         else
            component.requestFocus();
      }
   }

  /**
   * Determines whether the given cell value is acceptable for the
   * property. The default implementation returns the result obtained
   * by calling <tt>property.accepts(cellValue)</tt>.
   */
   protected boolean acceptsValue(Property property, CellValue cellValue) 
   {
      return property.accepts(cellValue);
   }

  /**
   * Extracts the value for the property from the given cell value.
   * The default implementation returns the result obtained by calling
   * <tt>property.extract(cellValue)</tt>.
   */
   protected Object extractValue(Property property, CellValue cellValue) 
   {
      return property.extract(cellValue);
   }
}
