package com.syrenix.inspector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The base of the editors that choose their value from a drop-down list. Subclasses fill the
 * list with {@link #setItems(Object[])} and convert between the selected item and the value in
 * setValue and getValue.
 */
abstract class ListEditor2 extends PropertyEditor implements ActionListener {

    /**
     * The combo box holding the choices; created by {@link #initialize(PropertyInspector)}.
     */
    protected JComboBox comboBox;

    /**
     * Set while the program fills the list, so that the selection changes this makes are not
     * taken for a choice of the user.
     */
    private boolean updating = false;

    /**
     * Creates the combo box and makes it the editor component.
     */
    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        // Filling the list is not a user choice.
        comboBox = new JComboBox() {
            public void addItem(Object item) {
                boolean old = updating;
                updating = true;
                try {
                    super.addItem(item);
                } finally {
                    updating = old;
                }
            }

            public void removeAllItems() {
                boolean old = updating;
                updating = true;
                try {
                    super.removeAllItems();
                } finally {
                    updating = old;
                }
            }
        };
        comboBox.addActionListener(this);
        add(comboBox, BorderLayout.CENTER);
        setEditorComponent(comboBox);
    }

    /**
     * Replaces the items of the list.
     */
    protected void setItems(Object[] items) {
        comboBox.removeAllItems();
        for (int i = 0; i < items.length; i++)
            comboBox.addItem(items[i]);
    }

    /**
     * A choice made in the open drop-down list commits the edit. Selections made while the list is
     * closed (setValue, arrow keys) do not.
     */
    public void actionPerformed(ActionEvent event) {
        if (!updating && comboBox.isPopupVisible())
            fireEditingStopped();
    }
}
