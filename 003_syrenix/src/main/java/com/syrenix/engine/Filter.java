package com.syrenix.engine;

/**
 * A basic filter for the inclusion or exclusion of an object.
 *
 */
public interface Filter {
    /**
     * Returns true to include obj, false to exclude it.
     */
    public boolean accept(Object obj);
}
