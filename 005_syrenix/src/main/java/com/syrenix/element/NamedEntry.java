package com.syrenix.element;

import com.syrenix.ui.StringUtils;

/**
 * Name with a description, shown and ordered by its upper-cased name, so sorting ignores case and
 * an unnamed entry appears as "???". clone gives a field-for-field copy that shares the two
 * strings.
 */
public class NamedEntry implements Cloneable, Comparable
{

private String name = null;

private String description = StringUtils.EMPTY;

@Override
public String toString()
{
	return this.name != null ? this.name.toUpperCase() : "???";
}

@Override
public Object clone()
{
	try
	{
		return super.clone();
	}
	catch ( CloneNotSupportedException excp )
	{}
	
	return null;
}

//for sorting
public int compareTo( Object o )
{
	return this.toString().compareTo( o.toString() );
}

public String getName()
{
	return this.name;
}

public void setName( String name )
{
	this.name = name;
}

public String getDescription()
{
	return this.description;
}

public void setDescription( String description )
{
	this.description = description;
}

}
