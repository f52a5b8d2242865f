/*
 * Table cell renderer for the value column. For each row it asks the EditorPanel for the renderer
 * that fits the row's property, loads that renderer with the property and the cell value, updates
 * its enabled state, and returns it in display mode. preferredWidth repeats the same steps without
 * a table to measure the cell.
 */
package com.syrenix.editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

final class EditorCellRenderer implements TableCellRenderer 
{
   private EditorPanel editor;

   EditorCellRenderer(EditorPanel editor) 
   {
      this.editor = editor;
   }

   public Component
   getTableCellRendererComponent(JTable table, Object object, 
                                 boolean selected, boolean focused,
                                 int row, int column) 
   {
      Property property = editor.properties.getProperty(row);
      CellRenderer renderer = editor.getRenderer(property);
      renderer.setProperty(property);
      renderer.setValue(object);
      // The enabled state is updated only for properties that are set. For unset properties the
      // renderer's enabled state is left unchanged.
      if (property.isSet())
         renderer.setEnabled(property.isEnabled() && 
                             (!(property.isReadOnly() || property.isHidden()) ||
                              editor.isEditingAllowed()));
      // The panel's highlight setting decides whether the selected flag or the focused flag marks
      // the row as highlighted.
      return renderer.setDisplayMode(editor.highlightSelection ? selected : focused);
   }

   int preferredWidth(Property property)
   {
      CellRenderer renderer = editor.getRenderer(property);
      renderer.setProperty(property);
      renderer.setValue(property.getValue());
      return renderer.setDisplayMode(false).getPreferredSize().width;
   }
}
