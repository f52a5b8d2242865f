package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.NumericDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The editor for decimal number values.
 */
final class ListEditor extends TextEditorBase {

    static final Class editorClass = new ListEditor().getClass();

    private NumberFormat format;
    private NumericDocument document;
    private int valueType;

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        document = new NumericDocument();
        textField.setDocument(document);
    }

    /**
     * Sets the property to be used to by the editor.
     */
    public void bindRow(Property property) {
        super.bindRow(property);
        // The size code is kept because getValue also depends on it.
        valueType = property.getQueryField().getSize();
        switch (valueType) {
        case 1:
        case 3:
        case 5:
            document.setAllowSign(true);
            break;
        default:
            document.setAllowSign(false);
            break;
        }
    }

    /**
     * Sets the value to be displayed.
     */
    public void setValue(Object value) {
        // The format keeps all fraction digits: 1.23456 shows as "1.23456".
        double valueAsDouble = Double.parseDouble(value.toString());
        setText(format.format(valueAsDouble));
    }

    /**
     * Retrieves the value from the editor using parsing if necessary.
     */
    public Object getValue() {
        Number value;
        try {
            // Whole numbers come back as Long and others as Double.
            value = format.parse(getText().trim());
        } catch (ParseException e) {
            value = ArrayUtil.ZERO_NUMBER;
        }
        // values of type 2 are adjusted by the inspector's context
        if (valueType == 2)
            value = new Float(inspector.getContext().roundToUnit(
                    value.floatValue()));
        // For size 2 the result is always a Float; other sizes return whatever the parse produced.
        return value;
    }

}
