package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;

/**
 * A subclass must override getValue or getValues. The default versions call each other, so
 * overriding neither recurses until StackOverflowError.
 */
public abstract class DocAttribute implements DSMElementAttribute
{
	private String name;
	private int typeCode;	
	int flags = 0;
	private String elementTypeName = null; 
	
    DocAttribute(String name, int typeCode)
    {
    	this.name = name;
    	this.typeCode = typeCode;
    }
    
    DocAttribute(String name, int typeCode, int count, String elementTypeName)
    {
    	this.name = name;
    	this.typeCode = typeCode;
    	// Bit 1 of flags marks a multi-valued attribute; see getAttributeValue.
    	this.flags = count;
    	this.elementTypeName = elementTypeName;
    }
    
    /**
     * Answers the name of this attribute.
     */
    public String getLabel(){ return this.name; }

    /**
     * Answers the name for looking-up values of this attribute.
     */
    public String getDescription(){ return this.name; }

    /**
     * Returns the namespace to which this attribute belongs, for attributes defined in a namespace.
     */
    public String getName(){ return null; }
    
    /**
     * Answers the type code of this attribute.
     */
    public int getKind(){ return this.typeCode; }

    /**
     * Answers help text describing this attribute.
     */
    public String getDefaultText(){ return null; }
    
    /**
     * Answers type specific flags used to further refine the type of this attribute.
     */
    public int getMinCount(){ return this.flags; }

    /**
     * Answers the name of the element type of this attribute's values.
     */
    public String getPattern(){ return this.elementTypeName; }

    /**
     * Answers true if this attribute is enabled.
     */
    public boolean isOptional(){ return true; }

    /**
     * Answers true if this attribute is hidden.
     */
    public boolean isMultiple(){ return false; }
    
    /**
     * Answers true if the attribute is read-only. 
     */
    public boolean isEditable(){ return false; }
    
    /**
     * Answers default values for this attribute.
     */
    public Object[] getAllowedValues(){ return null; }
    
    /**
     * Answers the value suffix of this attribute.
     */
    public String getFormat(){ return null; }

    /**
     * Answers the list of options of this attribute. 
     */
    public Object[] getEnumValues(){ return null; }
    
    /*
     *  Private -- used by default methods to fetch values and elements of specified object
     */
    
    Object getValue(Object owner)
    {
    	// The default returns the first value, or null if there are none.
    	Object[] array = getValues(owner);
    	
    	if(array == null || array.length <= 0)
    		return null;
    	
    	return array[0];
    }
    
    /**
     * A single non-null value is wrapped in a one-element array; null gives null, never an empty
     * array.
     */
    Object[] getValues(Object element)
    {
    	Object value = getValue(element);
    	
    	if(value != null)
    	{
    		Object[] r = { value };
    		return r;
    	}
    	
    	return null;
    }
    
    /**
     * Answers the default value of this attribute.
     */
    public Object getDefaultObject(){ return null; }
    
	final Object getAttributeValue(Object owner)
    {
    	return (flags & 1) != 0 ? getValues(owner) : getValue(owner);		
    }
}
