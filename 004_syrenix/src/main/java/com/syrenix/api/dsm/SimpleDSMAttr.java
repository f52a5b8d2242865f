package com.syrenix.api.dsm;

/**
 * Simple DSMAttr implementation
 *
 */

public class SimpleDSMAttr implements DSMAttr {

    protected String attrName;
    protected Object value = null;
    /**
     * When values is non-null, value holds values[0]. Arrays are stored as given, not copied, so
     * later changes to the array show through.
     */
    protected Object values[] = null;

    public SimpleDSMAttr(String attrName, Object val) {
        this.attrName = attrName;
        value = val;
    }

    public SimpleDSMAttr(String attrName, Object[] values) {
        this.attrName = attrName;
        // A null or empty array leaves both fields null, so getValues returns null rather than an
        // empty array.
        if ((values != null) && (values.length > 0)) {
            this.value = values[0];
            this.values = values;
        }
    }

    /**
     * Does nothing. The attribute keeps its values.
     */
    public void reset() {
    }

    /**
     * Get the attribute name.
     *
     * @return the attribute name
     */
    public String getName() {
        return attrName;
    }

    /**
     * Get the value of the attribute, the first one if there are several.
     *
     * @return single value of the attribute
     */
    public Object getValue() {
        return value;
    }

    /**
     * Get the array of the values of the attribute.
     * In case of a single-valued attribute the result is array with the only (single) item: <code>Object[] {....}</code>
     *
     * @return an array of values
     */
    public Object[] getValues() {
        // A single value is wrapped in a new one-item array on every call: value "a" gives {"a"}.
        return values != null ? values : value != null ? new Object[]{value} : null;
    }

    /**
     * Gets the attribute value(s) represented by this DSM attribute.
     * If attribute has only one value, then this single value object is returned as object.
     * In case of multivalued attribute it returns an array of value objects.
     */
    public Object getValueOrValues() {
        // A one-item array is returned unwrapped: values {"a"} gives "a", while {"a","b"} gives
        // the array.
        return values != null && values.length > 1 ? values : value;
    }

    /**
     * Replaces current attribute value or values.
     * Returns old value if some value or values have been assigned previously
     *
     * @return old value or null
     */
    public Object replaceValue(Object newValues) {
        // Takes the old value before the fields are overwritten, in the same single-or-array form
        // getValueOrValues returns.
        Object result = getValueOrValues();
        if (newValues instanceof Object[]) {
            this.values = (Object[]) newValues;
            if (this.values.length > 0) {
                this.value = values[0];
            } else {
                this.value = null;
                values = null;
            }
        } else {
            // Any non-array, null included, clears values. Null also clears value.
            this.value = newValues;
            this.values = null;
        }
        return result;
    }
}
