package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.NumericDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor for double properties, based on the choice editor.
 */
final class DoubleEditor extends ChoiceEditor {
    static final Class TYPE = new DoubleEditor().getClass();
    private NumberFormat format;
    private NumericDocument filter;

    /**
     * Assigns the document filter for editable choices.
     */
    public void setContext(PropertyTable context) {
        // The combo is set up in the parent; the text field then gets a numeric document.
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
        // Only size codes 1 and 5 accept a minus sign.
        switch (row.getPropertyValue().getSize()) {
            case 1:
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
     * The number is formated for the current locale.
     */
    public void setValue(Object value) {
        double doubleValue = Double.parseDouble(value.toString());
        // The number format keeps all fraction digits, so 1.23456 shows as "1.23456". The
        // text is then matched against the combo items as a string.
        super.setValue(format.format(doubleValue));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Parses and returns the double entered by the user. If parsing fails, return ArrayUtil#ZERO_NUMBER.
     */
    public Object getValue() {
        Number number = null;
        try {
            // The parsed type follows the text: "2" gives a Long and "2.5" gives a Double.
            number = format.parse(super.getValue().toString());
        }
        catch (ParseException e) {
            number = ArrayUtil.ZERO_NUMBER;
        }
        return number;
    }
}
