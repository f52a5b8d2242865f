/*
 * Renders and edits boolean property cells with a single JCheckBox shared by the renderer and the
 * editor, so each render overwrites the box's state. Rows that are not editable are drawn as a
 * blank panel instead. A click on the box ends editing at once, and the table then reads the box's
 * state through getCellEditorValue.
 */
package com.syrenix.inspector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

final class CheckBoxEditor extends AbstractCellEditor
  implements TableCellEditor, TableCellRenderer, ActionListener
{
  private PropertyTable owner;
  private JCheckBox     checkBox;
  private JPanel        emptyPanel=null;
  private ParamRow      editingProperty;

  CheckBoxEditor(PropertyTable owner, boolean emptyPanelRequired)
  {
    this.owner=owner;

    // The box's validate re-lays out only its own component tree, holding the AWT tree lock while
    // it does so.
    checkBox=new JCheckBox() {
      public void validate()
      {
        synchronized(getTreeLock())
        {
          validateTree();
        }
      }
    };
    checkBox.setBorderPainted(true);
    checkBox.setHorizontalAlignment(JLabel.CENTER);

    checkBox.addActionListener(this);

    // shown for rows that are not editable
    if (emptyPanelRequired)
      emptyPanel=new JPanel() {
        public void validate() {}
      };
  }

  private void setChecked( Object state )
  {
    // The state must be a Boolean; the cast rejects any other type.
    checkBox.setSelected(((Boolean)state).booleanValue());
  }

  public Object getCellEditorValue()
  {
    return checkBox.isSelected()?Boolean.TRUE:Boolean.FALSE;
  }

  private void applyBorder(JComponent component, boolean isSelected )
  {
    if( isSelected )
      component.setBorder(owner.border);
    else
      component.setBorder(BorderFactory.createEmptyBorder());
  }

  // TableCellRenderer method
  public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column)
  {
    ParamRow property=owner.model.getVisibleRow(row);

    JComponent c;

    if (!property.isEditableRow())
      c=emptyPanel;
    else
    {
      setChecked(value);
      // A row whose checkbox is disabled still shows its state, but the user cannot toggle it.
      checkBox.setEnabled(property.isEnabled() && !property.isDisabled());
      c=checkBox;
    }

    // While the owner's popup is visible the border marks the selected row; otherwise it marks the
    // focused cell.
    applyBorder(c, (owner.popupVisible)? isSelected : hasFocus);

    return c;
  }

  // TableCellEditor override
  public Component getTableCellEditorComponent(JTable table, Object value,
    boolean isSelected, int row, int column)
  {
    editingProperty=owner.model.getVisibleRow(row);
    setChecked(value);
    applyBorder(checkBox, true);
    return checkBox;
  }

  public void actionPerformed(ActionEvent ae)
  {
    fireEditingStopped(); // notify
  }

  public ParamRow getItem() { return editingProperty; }
}
