/*
 * Parse-time record of a variable's name, slot index and static type, which assignments and
 * references update while parsing.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryOptions;

//-----------------------------------------------------------------------
final class VarDescriptor
{
	String name;
	int index;
	Class type;

//-----------------------------------------------------------------------
	VarDescriptor(String name, int index)
	{
		this .name = name;
		this .index = index;
		// Defaults to DEFAULT_VARIABLE_TYPE until an assignment binds a more specific type.
		this .type = QueryOptions.DEFAULT_VARIABLE_TYPE;
	}

//-----------------------------------------------------------------------
	VarDescriptor(VarSlot slot, int index)
	{
		this .name = slot .name;
		this .index = index;
		Object v = slot .value;
		// A declared slot's type is the runtime class of its current value, or the default when
		// the value is null.
		this .type = v!=null? v .getClass() : QueryOptions.DEFAULT_VARIABLE_TYPE;
	}

}
