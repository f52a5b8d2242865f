package com.syrenix.inspector;

import java.util.Vector;

/**
 * Editor for a choice property. It is a combo box with the choices for the user and a text field for entering
 * a value.
 */
public class ChoiceEditor extends ComboEditor {
    static final Class TYPE = new ChoiceEditor().getClass();

    /**
     * Initializes the combo for the context.
     */
    public void setContext(PropertyTable context) {
        // All combo set-up goes through setContextEditable, which receives the context.
        setContextEditable(context);
    }

    /**
     * Sets dynamic items from the property descriptor.
     */
    public void onPropertyBound(InspectorRow row) {
        super.onPropertyBound(row);
        Object[] choices = row.getPropertyValue().getChoices();
        Vector v = new Vector(choices.length);
        // Choices are stored as strings so that setValue can match them by toString().
        for (int i = 0; i < choices.length; i++) v.addElement(choices[i].toString());
        setItems(v);
    }

    /**
     * Selects the matching item in the combo and moves the caret of the text field to the start.
     */
    public void setValue(Object value) {
        // Matches by string form, so the value must print the same way as its choice.
        combo.setSelectedItem(value.toString());
        // Shows the start of long values.
        textField.setCaretPosition(0);
    }

    /**
     * The value returned is the trimmed text of the text field.
     */
    public Object getValue() {
        // Reads the typed text, not the selected item, so values outside the choices pass through.
        return textField.getText().trim();
    }
}
