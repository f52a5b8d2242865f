package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.net.URL;

/**
 * A source of a DSM type.
 *
 */

public interface DSMSource extends DSMNamed {

    /** Gets source name. */
    String getSourceName();

    /** Returns source content if any. */
    String getSourceContent();

    /**
     * Options come as MultiValueProperties, the same type DSMRegistry takes when registering.
     */
    MultiValueProperties getSourceOptions();

    /** Returns source location if any. */
    URL getLocation();

    /**
     * Unlike getLocation, setting a location can fail with IOException.
     */
    void setLocation(URL location) throws IOException;

    /**
     * Returns the root element type of this source.
     */
    DSMElementType getRootType();

    /**
     * Return a parent registry of this source.
     *
     * @return the registry
     */
    DSMRegistry getRegistry();

    /**
     * Returns a parent engine of this source.
     *
     * @return the engine
     */
    SyreNixEngine getEngine();
}
