package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.NumericDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor for the float properties.
 */
final class FloatEditor extends TextEditor {
    static final Class TYPE = new FloatEditor().getClass();
    private NumberFormat format;
    private NumericDocument filter;
    private int precision;

    /**
     * Assigns the document filter for editable floats.
     */
    public void setContext(PropertyTable context) {
        super.setContext(context);
        format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        filter = new NumericDocument();
        textField.setDocument(filter);
    }

    /**
     * Configures the document filter depending on the size type of the property.
     */
    public void onPropertyBound(InspectorRow row) {
        super.onPropertyBound(row);
        // The size is kept because size 2 also controls unit conversion in getValue.
        precision = row.getPropertyValue().getSize();
        switch (precision) {
            case 1:
            case 3:
            case 5:
                filter.setAllowNegative(true);
                break;
            default:
                filter.setAllowNegative(false);
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * The float is formated for the current locale.
     */
    public void setValue(Object value) {
        double floatValue = Double.parseDouble(value.toString());
        // Shown with all fraction digits, so 0.12345 stays "0.12345".
        setDisplayText(format.format(floatValue));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Parses and returns the float entered by the user. If parsing fails, return ArrayUtil#ZERO_NUMBER.
     * For size type 2 the number is converted through the context's units.
     */
    public Object getValue() {
        Number number = null;
        try {
            // Whole numbers parse as Long and others as Double.
            number = format.parse(getEditedText().trim());
        }
        catch (ParseException e) {
            number = ArrayUtil.ZERO_NUMBER;
        }
        // size type 2 depends on the units of the context
        if (precision == 2) {
            // Also converts the fallback number, and only this branch returns a Float.
            number = new Float(context.getUnits().convertFloat(number.floatValue()));
        }
        return number;
    }
}
