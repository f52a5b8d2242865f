package com.syrenix.xml;

import java.util.Collections;
import java.util.Vector;

import com.syrenix.api.dsm.DSMTypeInfo;

/**
 * Internal class representing a schema simple type.
 */
public class SchemaType extends TextAccumulator implements DSMTypeInfo
{

	/** The type kind. */
	protected int kind = 1;

	/** The type name. */
	private String qualifiedName;

	private String localName;

	/**
	 * Grouped flags:
	 *  Bit 0 - set for list-like attribute types;<br>
	 *  Bit 1 - "fixed".
	 */
	private int flags;

	/** The enumeration values. */
	private Vector enumValues;

	/** The default value. */
	String defaultValue;

	/** The element/attribute reference. */
	private XmlElementType owner;

	/* Reset and copy
	 * --------------*/
	void reset()
	{
		// The owner is kept and the enum vector is emptied rather than dropped.
		kind = 1;
		qualifiedName = localName = null;
		flags = 0;
		defaultValue = null;

		if(enumValues != null)
			enumValues.clear(); // to reuse the same vector
	}
	
	void copyFrom(SchemaType other)
	{
		kind = other.kind;
	
		qualifiedName = other.qualifiedName;
		localName = other.localName;
		flags = other.flags;

		// The vector is shared, not copied. Adding, sorting or clearing on either object affects
		// both, and reset() on one empties the other's values.
		enumValues = other.enumValues;
		defaultValue = other.defaultValue;
		
		owner = other.owner;
	}


	/** Sets the type kind. */
	void setKind(int kind)
	{
		this.kind = kind;
	}

	/** Returns the type kind. */
	public int getKind()
	{
		return kind;
	}


	/* Type name
	 * ---------*/
	/** Sets the full (qualified) name of the type. */
	void setQualifiedName(String qname)
	{
		qualifiedName = qname;
	}
	
	/** Returns the full (qualified) name of the type. */
	public String getQualifiedName()
	{
		return qualifiedName;
	}

	/** Sets the local name and the "xs:" qualified name of the type. */
	void setLocalName(String name)
	{
		localName = name;
		
		// This overwrites any name set by setQualifiedName, and a later setQualifiedName
		// overwrites this one.
		qualifiedName = "xs:" + name;
	}

	/** Adds the specified flags to the internal flags. */
	void addFlags(int flags)
	{
		this.flags |= flags;
	}

	/** Removes the specified flags from the internal flags.*/
	void removeFlags(int flags)
	{
		this.flags &= ~flags;
	}

	/**
	 * Returns the flags:
	 *  Bit 0 - set for list-like attribute types;<br>
	 *  Bit 1 - "fixed". */
	public int getFlags()
	{
		return flags;
	}

	/** Returns true if bit 0 of the flags is set. */
	boolean isOptional() 
	{
		// Bit 0 is the list-like bit. createType uses it to choose StringConverter over
		// plainConverter.
		return (flags & 1) != 0;
	}

	/* Enumeration values
	 * ------------------*/

	/** Clears the list of enumeration values. */
	void clearEnumValues()
	{
		if(enumValues != null)
			enumValues.clear();
	}

	/**
	 * Adds the specified enumeration value to the internal list. Duplicates values
	 * are ignored.
	 */
	void addEnumValue(Object value)
	{
		if(value == null)
			return;

		// Duplicates are found by equals() with a linear scan.
		if(enumValues == null)
			enumValues = new Vector();
		else
		if(enumValues.indexOf(value) >= 0)
			return;

		enumValues.add(value);
	}

	/** Adds the specified enumeration values to the internal list. */
	void addEnumValues(Object[] values)
	{
		if(values == null)
			return;

		for(int i = 0; i < values.length; ++i)
			addEnumValue(values[i]);
	}

	/**
	 * Returns the sorted enumeration values, or null if the enumeration
	 * values aren't set. */
	public Object[] getEnumValues()
	{
		// The stored vector itself is sorted in place, so every sharer sees the new order. The
		// values must be mutually Comparable.
		if(enumValues == null)
			return null;

		/* Sort the values.
		 */
		Collections.sort(enumValues);

		return enumValues.toArray();
	}


	/* Default values
	 * --------------*/
	/**
	 * Sets the specified value as default value for the field. Null values
	 * are ignored.
	 */
	void setDefaultValue(String val)
	{
		// Because null is ignored, only reset() clears a default.
		if(val != null)
			defaultValue = val;
	}


	/** Returns the default value declared for the node. */
	public Object getDefaultValue()
	{
		return defaultValue;
	}


	/* References
	 * ----------*/
	/** Sets the element where this object is defined. */
	public void setOwner(XmlElementType owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Returns the full name of the owner element, or null if none is set.
	 */
	public String getOwnerName()
	{
		return owner != null ? owner.getFullName() : null;
	}

	/**
	 * Returns the owner node value. Always null.
	 */
	public String getOwnerValue()
	{
		return null;
	}


	/*---------------------------------------------
	 * API level
	 *--------------------------------------------*/

	ValueConverter createType()
	{
		ValueConverter type = null;

		switch(kind)
		{
		case 3:
			type = new ValueConverter.DoubleConverter();
			break;

		case 4:
			type = new ValueConverter.IntegerConverter();
			break;

		case 5:
			type = new ValueConverter.BooleanConverter();
			break;

		case 6:
			type = new ValueConverter.DateConverter();
			break;

		case 7:
			type = new ValueConverter.TimeConverter();
			break;

		case 8:
			type = new ValueConverter.DateTimeConverter();
			break;

		case 9:
			if(localName == "base64Binary")
				type = new ValueConverter.Base64Converter();
			else
			if(localName == "hexBinary")
				type = new ValueConverter.HexBinaryConverter();
			break;

		case 10:
		case 11:
			type = new ValueConverter.ObjectConverter();
			break;

		case 12:
			type = new ValueConverter.QNameConverter();
			break;
		}

		/* Handle the remaining cases.
		 */
		if(type == null)
		{
			// Reached for every kind not listed above, including 1 (the reset default) and 2 (set
			// for DTD attributes).
			boolean optional = isOptional();

			if(optional)
				type = new ValueConverter.StringConverter();
			else
				type = ValueConverter.plainConverter;
		}

		return type;
	}

	/*---------------------------------------------
	 * DSMTypeInfo: the same slots under the names the DSM API gives them
	 *--------------------------------------------*/

	/** The qualified type name. */
	public String getDefaultText()
	{
		return getQualifiedName();
	}

	/** The flag bits. */
	public int getMinCount()
	{
		return getFlags();
	}

	public Object getDefaultObject()
	{
		return getDefaultValue();
	}

	public String getPattern()
	{
		return getOwnerName();
	}

	public String getFormat()
	{
		return getOwnerValue();
	}
}
