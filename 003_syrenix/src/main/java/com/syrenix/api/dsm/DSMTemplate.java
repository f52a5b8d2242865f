package com.syrenix.api.dsm;

import com.syrenix.api.SyrenixContext;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.net.URL;

//===========================================================
// Provides access to a registered template
//===========================================================
public interface DSMTemplate   extends Named{

	// Gets the display title for the template
	String getTitle();

	// Gets the template path
	String getPath();

	// Gets the parameters of the template
	MultiValueProperties getParameters();

	// Loads the template
	void load(URL targetResource) throws IOException;

	DSMElementType getRootElementType();

	/**
	 * Back-reference to the registry that holds this template.
	 */
	DSMRegistry getRegistry();

	// Gets the associated engine context
       SyrenixContext getEngine();

}
