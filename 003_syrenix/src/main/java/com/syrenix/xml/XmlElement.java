/*
 * Holds a DSM element type, an optional text value and a depth, and also serves as a DSMFacet by
 * mapping each facet getter onto that state. The facet's default is the value and its kind code is
 * the depth. Required follows isEnabled, which is always true. Text accumulation is inherited from
 * TextAccumulator.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMFacet;

public final class XmlElement
	extends TextAccumulator implements DSMFacet
{
	private DSMElementType elementType;
	String value = null;
	private int depth = 0;
	
	/**
	 * Leaves the type null, so setElementType must come before getTypeName, getKeyName or getKind,
	 * which read the type directly.
	 */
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
	
	public Object[] getValues()
	{
		return null;
	}
	
	/**
	 * A null argument is ignored, so once set, the value can be replaced but never cleared.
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

	// DSMFacet: this element as a child entry of its owner's content model

	/**
	 * The global name (full name) of the child type, by which the type registry finds it.
	 */
	public String getKeyName()
	{
		return elementType.getDisplayName();
	}

	public Object[] getOptions()
	{
		return new Object[] { elementType };
	}

	public String getName()
	{
		return getTypeName();
	}

	public int getKind()
	{
		return elementType.getKind();
	}

	public Object getDefault()
	{
		return getValue();
	}

	public int getKindCode()
	{
		return getDepth();
	}

	public boolean isRequired()
	{
		return isEnabled();
	}
}
