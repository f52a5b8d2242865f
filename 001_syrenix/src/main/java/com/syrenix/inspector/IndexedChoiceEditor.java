package com.syrenix.inspector;

import com.syrenix.settings.Setting;

/**
 * Editor for the indexed choices. Similar in look to ChoiceEditor, but the choices are codes: the combo shows the
 * names of the codes and the value of the property is the code of the selected item.
 */
public class IndexedChoiceEditor extends ComboEditor {
    static final Class TYPE = new IndexedChoiceEditor().getClass();
    private int[] values;

    /**
     * Sets text items in the combo taking the names from the setting.
     */
    public void onPropertyBound(InspectorRow row) {
        super.onPropertyBound(row);
        Setting setting = row.getPropertyValue();
        // index property -> set items to the combo
        values = row.getChoices();
        comboBox.removeAllItems();
        for (int i = 0; i < values.length; i++)
            comboBox.addItem(setting.getNameForCode(values[i]));
    }

    /**
     * Finds the item code and selects the corresponding item in the combo.
     */
    public void setValue(Object value) {
        int type = ((Number) value).intValue();
        int index = -1;
        int i = values.length;
        // A code missing from the choices leaves index -1, which clears the selection.
        while (--i >= 0) if (values[i] == type) {
            index = i;
            break;
        }
        comboBox.setSelectedIndex(index);
    }

    /**
     * Returns the code of the selected item, or null if none is selected.
     */
    public Object getValue() {
        int index = comboBox.getSelectedIndex();
        // Returns null when nothing is selected, for example after an unknown code.
        return index >= 0 ? new Integer(values[index]) : null;
    }
}
