package com.syrenix.api.template;

import com.syrenix.api.SyreNixEngine;
import com.syrenix.api.dsm.DSMInvoker;

/**
 * Exposes only getters, so callers can read a template's file, title, type, path, properties and
 * engine but cannot change them through this interface.
 */
public interface Template
{
	// ----- Template types -----
	public static final int KIND_0 = 0;		
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	
	// ----- Properties -----
		
	/**
	 *  Get the template file name.
	 */
	public String getFileName();
	
	/**
	 *  Get the template title.
	 */
	public String getTitle();
	
	/**
	 *  Get the type of the template.
	 */
	public int getType();
	
	/**
	 *  Get the template file path.
	 */
	public String getPath();
	
	/**
	 *  Get the template source name.
	 */
	public String getSourceName();
	
	/** Get the DSMInvoker of the template. */
	public DSMInvoker getDSMInvoker();
	
	/** Get the properties of the template. */
	public TemplateProperties getProperties();
	
	/** Get the SyreNix engine associated with the template */
	public SyreNixEngine getEngine();
}
