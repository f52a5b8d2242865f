/*
 * Lets the user pick a font family installed on this system: initEditor loads the family names
 * into the combo, and values map to items by position in that list.
 */
package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

/**
 * ComboEditor for selecting from local font families.
 */
final class FontFamilyEditor extends ComboEditor {
    static final Class TYPE = new FontFamilyEditor().getClass();
    private Vector fontFamilies;

    public void initEditor(PropertyTable context) {
        super.initEditor(context);
        fontFamilies = ArrayUtil.toVector(GraphicsEnvironment.getLocalGraphicsEnvironment().
                getAvailableFontFamilyNames());
        setVectorItems(fontFamilies);
    }

    public void setValue(Object value) {
        // A name not in the list gives index -1, which clears the combo selection.
        combo.setSelectedIndex(fontFamilies.indexOf((String) value));
    }

    public Object getValue() {
        return combo.getSelectedItem();
    }
}
