/*
 * Named attribute holding a first value and the full value array, kept in step by both
 * constructors and replaceValue.
 */
package com.syrenix.api.dsm;

public class DSMAttributeValue implements DSMAttr
{
	protected String name;
	protected Object value = null;
	protected Object[] values = null;
    

	/**
	 * A null value leaves both value and values null.
	 */
	public DSMAttributeValue(String name, Object value)
	{
		this.name = name;
		if (value != null)
        {
			this.value = value;
            values = new Object[]{value};
        }
	}


	/**
	 * An empty array is kept, but value stays null.
	 */
	public DSMAttributeValue(String name, Object[] values)
	{
		this.name = name;
		if (values != null)
        {
			this.values = values;
            if (values.length > 0)
                value = values[0];
        }
	}

    public void reset(){}

	public String getName()
	{
		return name;
	}	
    
	public Object getValue()
	{		
		return value;
	}	

	public Object[] getValues()
	{		
		return values;
	}

	/**
	 * The single value, or the array when there are several.
	 */
	public Object getValueOrValues()
	{
		// For example values of length 1 give value itself, and length 2 gives the array.
		return (values != null && values.length > 1) ? (Object) values : value;
	}

	/**
	 * Replaces the value (an Object[] sets several); returns the old value or values.
	 */
	public Object replaceValue(Object newValue)
	{
		Object old = getValueOrValues();
		if (newValue instanceof Object[])
		{
			values = (Object[]) newValue;
			// An empty array is stored and clears value.
			value = values.length > 0 ? values[0] : null;
		}
		else
		{
			value = newValue;
			values = newValue != null ? new Object[]{newValue} : null;
		}
		return old;
	}
}
