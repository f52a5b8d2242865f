/*
 * Adapts a value editor chosen per row by PropertyTable.getValueEditor to JTable's cell-editor
 * protocol. Each edit registers this object as that editor's listener. Every end of the edit,
 * whether the table or the value editor starts it, unregisters the listener before firing the
 * table event. The editor field stays null until the first edit begins, so stop and cancel are
 * valid only after that.
 */
package com.syrenix.inspector;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

final class ItemEditor extends AbstractCellEditor
  implements TableCellEditor, CellEditorListener
{
  private PropertyTable owner;
  private AbstractEditor      editor=null;
  private ParamRow    editingItem;

  ItemEditor(PropertyTable owner)
  {
    this.owner=owner;
  }

  public ParamRow getItem() { return editingItem; }

  public Component getTableCellEditorComponent(JTable table, Object value,
    boolean isSelected, int row, int column)
  {
    editingItem=owner.model.getVisibleRow(row);
    editor=owner.getValueEditor(editingItem);

    editor.setProperty(editingItem);
    editor.setValue(value);
    editor.addEditorListener(this);

    return editor.setTextFieldShown(isSelected);
  }

  public Object getCellEditorValue()
  {
    Object c=editor.getValue();
    return c;
  }

  // CellEditorListener implementation
  public void editingCanceled(ChangeEvent e)
  {
    ((AbstractEditor)e.getSource()).removeEditorListener(this);
    fireEditingCanceled();
  }

  public void editingStopped(ChangeEvent e)
  {
    ((AbstractEditor)e.getSource()).removeEditorListener(this);
    fireEditingStopped();
  }

  // AbstractCellEditor override
  public void cancelCellEditing()
  {
    editor.removeEditorListener(this);
    super.cancelCellEditing();
  }

  public boolean stopCellEditing()
  {
    // When the value editor refuses, as ValueEditor does for text it cannot parse, the cell stays
    // in editing mode.
    if (!editor.isEditingAllowed())
      return false;

    editor.removeEditorListener(this);
    return super.stopCellEditing();
  }
}
