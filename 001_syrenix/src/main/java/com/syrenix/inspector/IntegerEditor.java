package com.syrenix.inspector;

import com.syrenix.ui.FilteredDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Editor for integer properties.
 */
final class IntegerEditor extends TextEditor {
    static final Class TYPE = new IntegerEditor().getClass();
    private NumberFormat format;
    private FilteredDocument filter;

    /**
     * Sets the filtered document for the integer property.
     */
    public void setContext(PropertyTable context) {
        super.setContext(context);
        // Integer-only parsing stops at the decimal separator, so "12.7" reads as 12 in an English
        // locale.
        format = NumberFormat.getNumberInstance();
        format.setParseIntegerOnly(true);
        filter = new FilteredDocument();
        textField.setDocument(filter);
    }

    /**
     * Configures editor's text and data constraints.
     */
    public void onPropertyBound(InspectorRow row) {
        super.onPropertyBound(row);
        switch (row.getPropertyValue().getSize()) {
            case 1:
            case 3:
                filter.setAllowNegative(false);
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
        // intValue truncates, so 3.9 is shown as 3.
        int intValue = ((Number) value).intValue();
        setDisplayText(format.format(intValue));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Parses and returns the integer entered by the user. If parsing fails, return 0.
     */
    public Object getValue() {
        int value = 0;
        try {
            // Parsing takes the longest leading number, so "12abc" gives 12. Text with no leading
            // number keeps 0.
            value = format.parse(getEditedText().trim()).intValue();
        }
        catch (ParseException e) { }
        return new Integer(value);
    }
}
