/*
 * Declares a template with an id, a file name, loader properties, a settable URL whose setter may
 * throw IOException, a root element type, its registry and its engine.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.net.URL;

/**
 * Defines a core part of DSM template 
 * 
 */
public
interface DSMTemplate extends Identifiable
{

 String getId();

 String getFileName();
 
 MultiValueProperties getLoader();

 URL getUrl();
 void setUrl( URL url ) throws IOException;

 DSMElementType getRootType();

 DSMRegistry getRegistry();

 SyreNixEngine getContext();

}
