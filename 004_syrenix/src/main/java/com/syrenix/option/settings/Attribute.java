/*
 * Holds one typed attribute: an int type plus either a single boxed value or an array of values,
 * with constructors that box primitives. Kind codes 1 to 9 all fit below 16, while each flag is a
 * single bit from 1 << 4 up to 1 << 23, so kinds and flags occupy disjoint bits of an int.
 */
package com.syrenix.option.settings;

import com.syrenix.ui.ArrayUtil;

public class Attribute
{	public static final 
	int KIND_TEXT = 1, KIND_LABEL=2, KIND_CHOICE=3, KIND_NUMBER=4, KIND_DATE=5, KIND_COLOR=6, KIND_LIST=7,
		KIND_IMAGE=8, KIND_BOOLEAN = 9;
	public static final
	int
		FLAG_READ_ONLY = 1 << 4
	,	FLAG_HIDDEN = 1 << 5
	,	FLAG_REQUIRED = 1 << 6
	,	FLAG_DISABLED = 1 << 7
	,	FLAG_NO_SAVE = 1 << 8
	,	FLAG_CALCULATED = 1 << 9
	
	,	FLAG_KEY = 1 << 10
	,	FLAG_INDEXED = 1 << 11
	,	FLAG_SORTABLE = 1 << 12
	,	FLAG_FILTERABLE = 1 << 13
	
	,	FLAG_LOCKED = 1 << 14
	,	FLAG_MULTI = 1 << 15
	
	,	FLAG_EDITABLE = 1 << 16
	,	FLAG_VISIBLE = 1 << 17
	,	FLAG_PRINTABLE = 1 << 18
	,	FLAG_EXPORTABLE = 1 << 19
	
	,	FLAG_REFERENCE = 1 << 20
	,	FLAG_DERIVED = 1 << 21
	,	FLAG_TRANSIENT = 1 << 22
	,	FLAG_TEMPORARY = 1 << 23
	;

	public int type;
	
	public Object value = null;
	public Object[] values = null;
	
	/**
	 * With no value given, value becomes Boolean.TRUE and values stays null.
	 */
	public Attribute( int type )
	{	this.type = type;
		this.value = Boolean.TRUE;
	}
	public Attribute( int type, Object value )
	{	this.type = type;
		this.value = value;
	}
	public Attribute( int type, int value )
	{	this.type = type;
		this.value = ArrayUtil.boxInt( value );
	}
	public Attribute( int type, float value )
	{	this.type = type;
		this.value = new Float( value );
	}
	public Attribute( int type, boolean value )
	{	this.type = type;
		this.value = value? Boolean.TRUE: Boolean.FALSE;
	}

	/**
	 * Sets only values; value stays null, and the array reference is stored as passed.
	 */
	public Attribute( int type, Object[] values )
	{	this.type = type;
		this.values = values;
	}
	/**
	 * Boxes each int into a new Object array of the same length, filling it from the last index
	 * down to 0.
	 */
	public Attribute( int type, int[] values )
	{	this.type = type;
		this.values = new Object[ values.length ];
		for( int i = values.length; --i >= 0; )
			this.values[ i ] = ArrayUtil.boxInt( values[ i ]);
	}

	
}
