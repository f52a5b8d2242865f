package com.syrenix.api.dsm;

/**
 * An attribute of a DSM element. The attribute holds a single value object
 * or several values.
 */

public interface DSMAttr {

    /**
     * Class constant for this interface, implicitly public static final like every interface
     * field.
     */
    public static final Class attrClass = DSMAttr.class;

    /**
     * SimpleDSMAttr implements this as a no-op, so callers cannot count on reset clearing values.
     */
    public void reset();

    /**
     * Gets the actual attribute name
     */
    String getName();

    /**
     * Gets the attribute value
     * @throws DSMException
     */
    Object getValue() throws DSMException;

    /**
     * Gets an array of the values for this attribute   or <code>null</code> if there are no values.
     * Even if the attribute has only one value this method should return an array of a single item.
     * @throws DSMException
     */
    Object[] getValues() throws DSMException;

    /**
     * Gets the attribute value(s) represented by this DSM attribute.
     * If attribute has only one value, then this single value object is returned as object.
     *
     * @return  the attribute value(s).
     * @throws DSMException
     */
    Object getValueOrValues() throws DSMException;

    /**
     * Update current attribute. Returns old value.
     *
     * @param newValues the New attribute value.
     * @return Old instance value
     * @throws DSMException
     */
    Object replaceValue(Object newValues) throws DSMException;
}
