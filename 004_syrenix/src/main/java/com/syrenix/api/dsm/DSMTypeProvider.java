package com.syrenix.api.dsm;

/**
 * Provides a DSM type.
 *
 */

public interface DSMTypeProvider {

    /**
     * Returns the type this provider supplies to the registry.
     */
    DSMType getType();
}
