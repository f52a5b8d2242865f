/*
 * Holds one named parameter with a label; entries can be cloned and sort by their upper-cased
 * name.
 */
package com.syrenix.element;

import com.syrenix.ui.StringUtils;

public class ParamEntry implements Cloneable, Comparable
{
	private String name = null;
	private String label = StringUtils.EMPTY;

	public String toString()
	{
		// An entry with no name prints, and therefore sorts, as '???'.
		return (name != null) ? name.toUpperCase() : "???";
	}

	/**
	 * Clones this instance.
	 * @return A clone of this ParamEntry instance, or null if cloning fails
	 */
	public Object clone()
	{
		try
		{
			// A shallow copy is enough here because both fields are immutable strings.
			return super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
			return null;
		}
	}

	public int compareTo(Object other)
	{
		// Compares upper-cased names, so entries named 'id' and 'ID' compare as equal.
		return toString().compareTo(other.toString());
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}
}
