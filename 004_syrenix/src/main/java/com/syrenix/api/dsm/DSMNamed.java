package com.syrenix.api.dsm;

/**
 * The DSM named
 *
 */

public interface DSMNamed {

    /**
     * Gets the name.
     *
     * @return the name.
     */
    String getName();
}
