/*
 * A DSM source with an id, label and URI, its descriptor and element type, and the connector and
 * engine it belongs to; it can be loaded from a URL.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.ui.settings.SourceDescriptor;

import java.io.IOException;
import java.net.URL;

public interface DSMSource
{
	String getId();
    String getLabel();
    String getUri();
    SourceDescriptor getDescriptor();
    
    void loadFrom(URL uri) throws IOException;
    DSMElementType getElementType();
    DSMConnector getConnector();
    SyreNixEngine getEngine();
}
