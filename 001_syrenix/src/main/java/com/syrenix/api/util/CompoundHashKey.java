package com.syrenix.api.util;

public class CompoundHashKey implements Cloneable
{	
	public static final Class CLASS = CompoundHashKey.class;
	
	private Object[] subkeys;
	
	/**
	 * Hash code of a subclass that keeps its own values (it uses the no-arg constructor and sets
	 * one of these); the subclasses spell the field hash or hashValue.
	 */
	protected int hash = 0;
	
	protected int hashValue = 0;
	
	/**
	 * For subclasses that hold their values themselves and set hash (or hashValue).
	 */
	protected CompoundHashKey()
	{
		this.subkeys = new Object[0];
	}
	
	public CompoundHashKey(Object subkey1, Object subkey2)
	{
		this.subkeys = new Object[] {subkey1, subkey2};
	}
	
	public CompoundHashKey(Object subkey1, Object subkey2, Object subkey3)
	{
		this.subkeys = new Object[] {subkey1, subkey2, subkey3};
	}
	
	public CompoundHashKey(Object[] subkeys)
	{
		this.subkeys = (subkeys != null ? subkeys : new Object[0]);
	}
	
	public CompoundHashKey(int max)
	{
		this.subkeys = new Object[max];
	}

	/**
	 * Returns a key over the given subkeys; a null array gives a key with no subkeys. The array is
	 * kept, not copied.
	 */
	public static CompoundHashKey createInstance(Object[] subkeys)
	{
		return new CompoundHashKey(subkeys);
	}

	/**
	 * Reuses the array when it already holds exactly two subkeys; otherwise replaces it.
	 */
	public void setSubkeys(Object subkey1, Object subkey2)
	{
		if (subkeys.length != 2) subkeys = new Object[2];
		subkeys[0] = subkey1;
		subkeys[1] = subkey2;
	}

	/**
	 * Returns the internal array, not a copy; changing it while the key sits in a hash map breaks
	 * lookups.
	 */
	public Object[] getSubkeys()
	{
		return subkeys;
	}
	
	/**
	 * XOR ignores order and nulls: {a,b} and {b,a} hash alike, and {x,x} hashes to 0. Only equals
	 * checks position.
	 */
	public int hashCode()
	{
		if (subkeys.length == 0) return hash != 0 ? hash : hashValue;
		int ret = 0;
		for (int i = subkeys.length; --i >= 0; )
		{
			Object sub = subkeys[i];
			if (sub != null) ret ^= sub.hashCode();
		}
		return ret;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof CompoundHashKey)) return false;
		CompoundHashKey otherHK = (CompoundHashKey)other;
		if (subkeys.length != otherHK.subkeys.length) return false;
		for (int i = subkeys.length; --i >= 0; )
		{
			Object mySub = subkeys[i];
			Object otherSub = otherHK.subkeys[i];
			if (mySub != null)
			{
				if (!mySub.equals(otherSub)) return false;
			}
			else
			{
				if (otherSub != null) return false;
			}
		}
		return true;
	}
	
	/**
	 * Shallow clone: the copy shares the same subkeys array.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			return null; // this should never happen since we are Cloneable
		}
	}
	
	/**
	 * Appends one value as toString shows it: strings quoted, null as "null".
	 */
	protected void appendValue(StringBuffer sb, Object value)
	{
		if (value instanceof String)
		{
			sb.append('"').append((String)value).append('"');
		}
		else if (value != null)
		{
			sb.append(value.toString());
		}
		else
		{
			sb.append((String)null);
		}
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("HashKey={");
		for (int i = 0; i < subkeys.length; i++)
		{
			if (i == 0) sb.append(' ');
			else sb.append(", ");
			
			Object sub = subkeys[i];
			if (sub instanceof String)
			{
				sb.append('"').append((String)sub).append('"');
			}
			else if (sub != null)
			{
				sb.append(sub.toString());
			}
			else
			{
				sb.append((String)null);
			}
		}
		sb.append(" }");
		return sb.toString();
	}
}
