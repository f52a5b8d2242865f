package com.syrenix.api.template;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Common interface for access to template properties.
 */
public interface TemplateProperties
{
	/**
	 *  Get list of all property names.
	 */
	public Enumeration propertyNames();
	
	/**
	 *  Get the number of properties.
	 */	
	public int getPropertyCount();
	
	/**
	 *  Return true if such a property is defined.
	 */
	public boolean hasProperty(String propertyName);
	
	/**
	 *  Get the attributes of the property with the given name.
	 */
	public TemplateAttributes getAttributes(String propertyName);
	
	/**
	 *  Get the current value of the property with the given name.
	 */
	public Object getValue(String propertyName);
	
	/**
	 * Set the value of the property with the given name.
	 */
	public void setValue(String propertyName, Object value)
		throws IllegalArgumentException;
		
	/**
	 * Set the value of an integer property.
	 */
	public void setIntValue(String propertyName, int value)
		throws IllegalArgumentException;
	
	/**
	 * Set the value of a boolean property.
	 */
	public void setBooleanValue(String propertyName, boolean value)
		throws IllegalArgumentException;
		
	/**
	 * Reset property values.
	 */
	public void clearAll();
	
	/**
	 * Load property values from a 'java.util.Properties' container.
	 */
	public void loadProperties(Properties container, String keyPrefix);
	
	/**
	 * Load property values from a properties file.
	 */
	public void loadFromFile(File propertiesFile, String keyPrefix)
		throws IOException;
		
	/**
	 * Store property values to a 'java.util.Properties' container.
	 */
	public void storeProperties(Properties container, String header);
	
	/**
	 * Store property values to a properties file.
	 */
	public void storeToFile(File propertiesFile, String header)
		throws IOException;
	
	/** 
	 * Show a template properties dialog owned by a given AWT dialog.
	 * @param parent				Owner of the template properties dialog.
	 * @param windowTitle	Title to be used for the created window.
	 */
	public boolean showDialog(Dialog parent, String windowTitle);

	/** 
	 * Show a template properties dialog owned by a given AWT frame.
	 * @param parent				Owner of the template properties dialog.
	 * @param windowTitle	Title to be used for the created window.
	 */
	public boolean showFrameDialog(Frame parent, String windowTitle);
}
