package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.ElementDescriptor;

/**
 * Describes one element by its type, text value and nesting depth.
 */
public final class XmlElement
	extends TextAccumulator implements ElementDescriptor
{
	private DSMElementType elementType;
	String value = null;
	private int depth = 0;
	
	XmlElement()
	{
	}
	
	XmlElement(DSMElementType elementType)
	{
		this.elementType = elementType;
	}
	
	DSMElementType getElementType()
	{
		return elementType;
	}
	
	void setElementType(DSMElementType elementType)
	{
		this.elementType = elementType;
	}
	
	XmlElementType getXmlType()
	{
		return elementType instanceof XmlElementType ?
			(XmlElementType) elementType : null;
	}

	public String getTypeName()
	{
		return elementType.getName();
	}
	
	/**
	 * This descriptor never holds multiple values.
	 */
	public Object[] getValues()
	{
		return null;
	}
	
	/**
	 * Null is ignored, so an earlier value is kept.
	 */
	void setValue(String value)
	{
		if (value != null)
			this.value = value;
	}
	
	public Object getValue()
	{
		return value;
	}

	void setDepth(int depth)
	{
		this.depth = depth;
	}
	
	public int getDepth()
	{
		return depth;
	}
	
	public boolean isEnabled()
	{
		return true;
	}
}
