/*
 * Reads typed values through a replaceable ValueSource: each query forwards to the source, and the
 * typed getters convert the raw object, returning 0, false or null when it has another type or is
 * missing.
 */
package com.syrenix.option.settings;

import java.awt.Color;
import java.util.Date;

public class DataBinding implements Attributes
{	protected
	ValueSource source = null;
	public DataBinding()
	{
	}
	public DataBinding( ValueSource src )
	{	this.source = src;
	}
	public
	void setSource( ValueSource src )
	{	this.source = src; 
	}
	
	public
	ValueSource getSource()
	{	return this.source; 
	}
	/**
	 * Every query here dereferences source, so a source must be set first; with a null source the
	 * call ends in NullPointerException.
	 */
	public
	Object getValueAt( int key )
	{	return source.getValueAt( key ); 
	}
	public
	boolean hasValue( int key )
	{	return source.hasValue( key ); 
	}
	public 
	boolean isDefined( int key )
	{	return source.isDefined( key ); 
	}
	public 
	boolean isBound( int key )
	{	return source.isBound( key ); 
	}
	public
	ValueSource getRootSource()
	{	return source.getRootSource();
	}
	
	public
	void setRootSource( ValueSource src )
	{	this.source.setRootSource( src );
	}
	/**
	 * A non-null value that is not a String throws ClassCastException; null passes through as
	 * null.
	 */
	public
	final
	String getStringAt( int key )
	{	return (String)getValueAt( key );
	}
	/**
	 * Any Number is narrowed with intValue, so 3.9 becomes 3; a missing or non-numeric value
	 * yields 0.
	 */
	public
	final
	int getIntAt( int key )
	{	Object value = getValueAt( key );
		return (value instanceof Number)? ((Number)value).intValue(): 0; 
	}
	public
	final
	float getFloatAt( int key )
	{	Object value = getValueAt( key );
		return (value instanceof Number)? ((Number)value).floatValue(): 0;
	}
	/**
	 * Negative numbers are clamped, so -2.5 gives 0 while 4.0 stays 4.0.
	 */
	public
	float getNonNegativeFloatAt( int key )
	{	Object value = getValueAt( key );
		float fvalue = (value instanceof Number)? ((Number)value).floatValue(): 0;
		return (fvalue >= 0)? fvalue: 0;
	}
	public
	final
	boolean getBooleanAt( int key )
	{	Object value = getValueAt( key );
		return (value instanceof Boolean)? ((Boolean)value).booleanValue(): false; 
	}
	public
	final
	Color getColorAt( int key )
	{	Object value = getValueAt( key );
		return (value instanceof Color)? (Color)value: null; 
	}
	
	public
	final
	Date getDateAt( int key )
	{	Object value = getValueAt( key );
		return (value instanceof Date)? (Date)value: null; 
	}	
}
