package com.syrenix.inspector;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The renderer for the Value column.
 */
final class ValueCellRenderer implements TableCellRenderer {

    private PropertyInspector inspector;

    /**
     * Creates the ValueCellRenderer.
     */
    ValueCellRenderer(PropertyInspector inspector) {
        this.inspector = inspector;
    }

    /**
     * Called by the table to obtain the component to be rendered in the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The property is looked up by row, not taken from value, so row must index the
        // inspector's model.
        Property property = inspector.model.getRow(row);
        PropertyRenderer renderer = inspector.getRenderer(property);
        renderer.bindRow(property);
        renderer.setValue(value);
        // Only data fields have their enabled state set here; other rows keep whatever state the
        // reused renderer last had.
        if (property.isDataField()) {
            renderer.setEnabled(property.isEnabled() &&
                    (!property.isNull() && !property.isReadOnly() || inspector.isFixedLayout()));
        }
        // While a popup is open the selected row is drawn active; otherwise only the focused cell
        // is.
        return renderer.createComponent(inspector.popupActive ? isSelected : hasFocus);
    }

    /**
     * Returns the number of pixels required to display the property's value.
     */
    int measureWidth(Property property) {
        PropertyRenderer renderer = inspector.getRenderer(property);
        renderer.bindRow(property);
        renderer.setValue(property.getValue());
        // Measured with the inactive border, so widths match unfocused cells.
        return renderer.createComponent(false).getPreferredSize().width;
    }

}
