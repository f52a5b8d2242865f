package com.syrenix.inspector;

import com.syrenix.option.Option;

import java.util.Vector;

/**
 * The editor for text values chosen from a list of choices or typed in.
 */
public class FileEditor extends ListEditor2 {

    static final Class editorClass = new FileEditor().getClass();

    public void initialize(PropertyInspector inspector) {
        initializeEditor(inspector);
    }

    /**
     * Sets the property to be used to by the editor.
     */
    public void setProperty(Property property) {
        super.setProperty(property);
        Object[] choices = property.getQueryField().getChoices();
        // Choices are stored in string form, so setValue selects by the value's toString.
        Vector items = new Vector(choices.length);
        for (int i = 0; i < choices.length; i++)
            items.add(choices[i].toString());
        this.setItems(items);
    }

    /**
     * Sets and displays the specified value.
     */
    public void setValue(Object value) {
        // A value whose string matches no choice selects nothing. Resetting the caret shows the
        // start of long text.
        comboBox.setSelectedItem(value.toString());
        textField.setCaretPosition(0);
    }

    /**
     * Return the value contained in the editor.
     */
    public Object getValue() {
        // Reads the text field rather than the selection, trimmed.
        return textField.getText().trim();
    }

    protected boolean acceptsInput(Property property, Option option) {
        return option.getEffectiveValue() instanceof String;
    }

    protected Object parseInput(Property property, Option option) {
        Object value = option.getEffectiveValue();
        if (value instanceof String) {
            String strval = (String) value;
            // keep only the first line
            int index = strval.indexOf((char) 10);
            if (index >= 0)
                strval = strval.substring(0, index).trim();
            return strval;
        }
        return null;
    }
}
