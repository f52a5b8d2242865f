package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.Option;

import java.awt.GraphicsEnvironment;

/**
 * The editor showing a list of font face names as a drop-down list.
 */
final class EnumEditor extends ListEditor2 {

    /**
     * Taken from an instance without calling initialize, so that instance never gets a font list.
     */
    static final Class editorClass = new EnumEditor().getClass();
    private String[] fontFamilies;

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        // The list is read once per initialize, so fonts installed later appear only after
        // initialize runs again.
        fontFamilies = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        setItems(fontFamilies);
    }

    /**
     * Sets and displays the specified value.
     */
    public void setValue(Object value) {
        // A value not in the list gives a negative index, which clears the combo box selection.
        comboBox.setSelectedIndex(ArrayUtil.indexOf(fontFamilies, value));
    }

    /**
     * Return the value contained in the editor.
     */
    public Object getValue() {
        return comboBox.getSelectedItem();
    }

    /**
     * Accepts only options of kind 1 and size 4 whose value is a known font family.
     */
    protected Object parseInput(Property property, Option option) {
        if (option.getKind() != 1 || option.getSize() != 4)
            return null;
        int index = ArrayUtil.indexOf(fontFamilies, option.getEffectiveValue());
        // Returns the array's own string, so the result matches a combo item exactly.
        return index >= 0 ? fontFamilies[index] : null;
    }
}
