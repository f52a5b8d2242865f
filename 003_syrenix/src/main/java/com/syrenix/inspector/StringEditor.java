package com.syrenix.inspector;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.FilteredDocument;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The editor for integer values.
 */
final class StringEditor extends TextEditorBase {

    static final Class editorClass = new StringEditor().getClass();

    private NumberFormat format;
    private FilteredDocument document;

    public void initialize(PropertyInspector inspector) {
        super.initialize(inspector);
        format = NumberFormat.getNumberInstance();
        // Fractions are cut at parse time: "12.7" parses as 12.
        format.setParseIntegerOnly(true);
        document = new FilteredDocument();
        textField.setDocument(document);
    }

    /**
     * Sets the property to be used to by the editor.
     */
    public void bindRow(Property property) {
        super.bindRow(property);
        switch (property.getQueryField().getSize()) {
        case 1:
        case 3:
            document.setSigned(true); break;
        default:
            document.setSigned(false); break;
        }
    }

    /**
     * Sets the value to be displayed.
     */
    public void setValue(Object value) {
        // A fractional Number is truncated toward zero before display, e.g. 3.9 shows as 3.
        int intval = ((Number) value).intValue();
        setText(format.format(intval));
    }

    /**
     * Retrieves the value from the editor using parsing if necessary.
     */
    public Object getValue() {
        int value = 0;
        try {
            // parse(String) reads the longest valid prefix, so "12abc" gives 12; only text with no
            // leading number falls back to 0.
            value = format.parse(getText().trim()).intValue();
        } catch (ParseException e) {
            // empty or invalid; fall back to 0
        }
        return ArrayUtil.boxInt(value);
    }

}
