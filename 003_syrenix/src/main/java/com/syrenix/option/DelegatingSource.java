package com.syrenix.option;

/**
 * Value provider forwarding option access to a parent action handler.
 */
public class DelegatingSource implements PropertyView {
    /** The parent. */
    protected ActionHandler parent = null;

    /** Constructs an empty instance. */
    public DelegatingSource() {
    }

    /** Instantiates with an action handler instance. */
    public DelegatingSource(ActionHandler i_tSource) {
        parent = i_tSource;
    }

    /** Assigns the data source. */
    public void setSource(ActionHandler i_tSource) {
        parent = i_tSource;
    }

    /** Gets data source. */
    public ActionHandler getSource() {
        return parent;
    }

    /** Gets a value from the data source. */
    public Object getValue(int i_iId) {
        // Every query is forwarded to the data source; with none assigned, the call throws
        // NullPointerException.
        return parent.getValue(i_iId);
    }

    /** Checks whether the data source has the field set. */
    public boolean isSet(int i_iId) {
        return parent.isSet(i_iId);
    }

    /** Checks whether the data source or its ancestors have the field set. */
    public boolean isSetOrSourced(int i_iId) {
        return parent.isSetOrSourced(i_iId);
    }

    /** Checks whether the field is available in the data source. */
    public boolean isAvailable(int i_iId) {
        return parent.isAvailable(i_iId);
    }

    /** Gets the parent of data source. */
    public ActionHandler getParent() {
        // Returns the data source's own parent, one level above the data source, not the data
        // source itself.
        return parent.getParent();
    }

    /** Changes the parent for data source. */
    public void setParent(ActionHandler i_tSource) {
        // Changes the data source's parent; this object's data source stays the same.
        parent.setParent(i_tSource);
    }

    /** Gets string value. */
    public final String getString(int i_iId) {
        // A non-String value makes the cast throw ClassCastException.
        return ((String) getValue(i_iId));
    }

    /** Gets integer value. */
    public final int getInt(int i_iId) {
        Object oValue = getValue(i_iId);
        return ((oValue instanceof Number) ? ((Number) oValue).intValue() : 0);
    }

    /** Gets float. */
    public final float getFloat(int i_iId) {
        Object oValue = getValue(i_iId);
        return ((oValue instanceof Number) ? ((Number) oValue).floatValue() : 0f);
    }

    /** Gets non-negative float value. */
    public final float getPositiveFloat(int i_iId) {
        Object oValue = getValue(i_iId);
        float fValue = ((oValue instanceof Number) ? ((Number) oValue).floatValue() : 0f);
        // Negative values and NaN read as 0.
        return ((fValue >= 0f) ? fValue : 0f);
    }

    /** Gets boolean. */
    public final boolean getBoolean(int i_iId) {
        Object oValue = getValue(i_iId);
        return ((oValue instanceof Boolean) ? ((Boolean) oValue).booleanValue() : false);
    }

    /** Gets color value; null if not set. */
    public final java.awt.Color getColor(int i_iId) {
        Object oValue = getValue(i_iId);
        // Null and non-Color values give null.
        return ((oValue instanceof java.awt.Color) ? (java.awt.Color) oValue : null);
    }

    /** Gets date value. */
    public final java.util.Date getDate(int i_iId) {
        Object oValue = getValue(i_iId);
        return ((oValue instanceof java.util.Date) ? (java.util.Date) oValue : null);
    }
}
