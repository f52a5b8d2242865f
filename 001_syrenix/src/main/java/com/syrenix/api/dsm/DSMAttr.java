/*
 * Declares a named attribute readable as one value or an array, with reset.
 */
package com.syrenix.api.dsm;

public interface DSMAttr {
    public Object getValue() throws DSMException;
    public Object[] getValues() throws DSMException;
    public String getName();
    public void reset();

    public static final Class classRef = DSMAttr.class;
}
