package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.NumericDocument;
import com.syrenix.option.Option;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The editor for numeric values chosen from a list or typed in.
 */
final class TableEditor extends FileEditor {

    static final Class editorClass = new TableEditor().getClass();

    private NumberFormat format;
    private NumericDocument document;

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        // Fractions are kept here: "2.5" parses as 2.5.
        format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        document = new NumericDocument();
        textField.setDocument(document);
    }

    /**
     * Sets the property to be used to by the editor.
     */
    public void setProperty(Property property) {
        super.setProperty(property);
        switch (property.getQueryField().getSize()) {
        case 1:
        case 5:
            document.setAllowSign(true); break;
        default:
            document.setAllowSign(false); break;
        }
    }

    /**
     * Sets and displays the specified value.
     */
    public void setValue(Object value) {
        // The number goes in as formatted text, so getValue has to parse it back.
        super.setValue(format.format(Double.parseDouble(value.toString())));
    }

    /**
     * Return the value contained in the editor.
     */
    public Object getValue() {
        Number value;
        try {
            // Whole results come back as Long and others as Double, so "3.0" yields Long 3;
            // callers must not assume one Number subclass.
            value = format.parse(super.getValue().toString());
        } catch (ParseException e) {
            value = ArrayUtil.ZERO_NUMBER;
        }
        return value;
    }

    /**
     * Replaces FileEditor's rule, which accepts any String value, with the base type check.
     */
    protected boolean acceptsInput(Property property, Option option) {
        return property.sameType(option);
    }

    protected Object parseInput(Property property, Option option) {
        return property.getValueFor(option);
    }
}
