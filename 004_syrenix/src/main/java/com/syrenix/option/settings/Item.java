/*
 * Defines a named item whose identity comes from its int key when nonzero and from its name
 * otherwise, with an optional label, alias, display type, enabled flag and a two-valued state. A
 * static shared instance serves as a reusable lookup probe.
 */
package com.syrenix.option.settings;

import com.syrenix.ui.StringUtils;

public class Item
{	protected
	int key = 0;
	protected
	String name;
	public final static
	int KIND_NONE = 0, KIND_SIMPLE=1, KIND_PAIRED=2, KIND_FULL=4;
	private
	String label = null;
	protected
	String alias = null;
	/**
	 * Mutated by Form.findEntry and Form.removeEntry while they hold a lock on it; its key is set
	 * before each use.
	 */
	static Item sharedKey = new Item();
	private
	int displayType = KIND_FULL;
	
	public final static
	int STATE_PRIMARY=0, STATE_SECONDARY = 1; 
	/**
	 * Each public constructor sets this true; the no-argument constructor leaves it false.
	 */
	private
	boolean enabled = false;
	private
	int state = STATE_PRIMARY;
		
	protected Item()
	{	this.name = StringUtils.EMPTY; 
	}
	public Item( String name )
	{	this.name = name;
		this.enabled = true; 
	}
	public Item( String name, String alias )
	{	this.name = name;
		this.alias = alias;
		this.enabled = true; 
	}
	
	public Item( int key, String name )
	{	this.key = key;
		this.name = name;
		this.enabled = true; 
	}
	public Item( int key, String name, String label )
	{	this.key = key;
		this.name = name;
		this.label = label;
		this.enabled = true;	
	}
	protected Item( Item another )
	{	this.key = another.key;
		this.name = another.name;
		this.label = another.label;
		this.alias = another.alias;
		this.enabled = another.enabled;
		this.state = another.state;
		this.displayType = another.displayType;
	}
	public Object clone()
	{	return new Item( this ); 
	}

	/**
	 * Consistent with equals: keyed items hash to their key, so Item(5, "a") and Item(5, "b") are
	 * equal and collide, while items with key 0 compare and hash by name.
	 */
	public int hashCode()
	{	return (key != 0)? key: name.hashCode();  
	}
	public boolean equals( Object obj )
	{	if(!( obj instanceof Item ))
			return false;
		if( this.key != ((Item)obj).key )
			return false;
		return (this.key != 0)? true: name.equals( ((Item)obj).name );  
	}
	public final
	int getKey()
	{	return key; 
	}
	public final
	String getName()
	{	return name; 
	}

	public final
	void setLabel( String label )
	{	this.label = label; 
	}
	public final
	String getDisplayName()
	{	return (label != null)? label: name; 
	}
	
	public final
	void setAlias( String alias )
	{	this.alias = alias; 
	}
	public final
	String getAlias()
	{	return alias; 
	}
	
	public final 
	void setDisplayType( int dt )
	{	this.displayType = dt; 
	}
	public final
	int getDisplayType()
	{	return this.displayType; 
	}
	
	public final
	void setEnabled( boolean value )
	{	this.enabled = value; 
	}
	public final
	boolean isEnabled()
	{	return enabled;
	}
	
	public final
	void setState( int value )
	{	this.state = value; 
	}
	public final
	int getState()
	{	return state; 
	}
	/**
	 * XOR with 1 flips 0 to 1 and 1 to 0, switching between primary and secondary, and returns the
	 * new state.
	 */
	public final
	int toggleState()
	{	return this.state ^= 1; 
	}
	public final
	boolean isPrimary()
	{	return state == STATE_PRIMARY;
	}
	public final
	boolean isSecondary()
	{	return state == STATE_SECONDARY;
	}
}
