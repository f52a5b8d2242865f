package com.syrenix.api.dsm;

/**
 * A facet of a DSM element type.
 *
 */

public interface DSMFacet extends DSMNamed {

    /**
     * Separate from getName, which comes from DSMNamed.
     */
    public String getKeyName();

    /**
     * Returns the options, or null if undefined
     */
    public Object[] getOptions();

    /* DSMNamed implementation */
    public String getName();

    /**
     * Returns a default value, or null if not defined
     */
    public Object getDefault();


    /**
     * An int code, not an object like getDefault and getOptions.
     */
    public int getKindCode();


    /**
     * Declares only whether the facet is required; nothing here checks it.
     */
    public boolean isRequired();
}
