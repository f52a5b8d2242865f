package com.syrenix.api.template;

/**
 *  Attributes of a template property as returned by <code>TemplateProperties.getAttributes()</code>.  
 */
public interface TemplateAttributes
{
	// Kinds of template properties
	public static final int KIND_OTHER = 0;
	/**
	 * Kind codes are consecutive integers from 0 (KIND_OTHER) to 6 (KIND_DATE); a value outside
	 * that range matches none of these constants.
	 */
	public static final int KIND_STRING = 1;
	public static final int KIND_INTEGER = 2;
	public static final int KIND_CHOICE = 3;
	public static final int KIND_BOOLEAN = 4;
	/**
	 * A new kind would take the next free number, 7, to keep the sequence unbroken.
	 */
	public static final int KIND_LIST = 5;
	public static final int KIND_DATE = 6;
	
	/**
	 *  Get property name
	 */
	public String getName();

	/**
	 *  Get the label of the property.
	 */
	public String getLabel();

	/**
	 *  Get the hint describing the property.
	 */
	public String getHint();
	
	/**
	 *  Get property kind - one of the constants <code>KIND_*</code>
	 */	
	public int getKind();
	
	/**
	 *  Get the allowed values of the property.
	 */	
	public String[] getAllowedValues();
	
	/**
	 *  Get the display names of the allowed values.
	 */	
	public String[] getDisplayNames();
	
	/**
	 *  Get default value for property
	 */	
	public Object getDefaultValue();
	
	/**
	 *  Get the category of the property.
	 */
	public String getCategory();
	
	/**
	 *  Check if the property is required.
	 */
	public boolean isRequired();
	
	/**
	 *  Check if the property is read-only.
	 */
	public boolean isReadOnly();
	
	/**
	 * Check if the property is hidden.
	 */
	public boolean isHidden();
	
	/**
	 *  Get the current property value
	 */	
	public Object getCurrentValue();
	
	/**
	 * Set the current property value. 
	 */
	public void setCurrentValue(Object newValue)
		throws IllegalArgumentException;
}
