package com.syrenix.parser;

import com.syrenix.api.flexquery.BooleanQuery;
import com.syrenix.api.util.ElementMap;
import com.syrenix.api.util.Position;

abstract class BooleanQueryBase extends Expression implements BooleanQuery
{
//--------------------------------------------------------------------------------
	BooleanQueryBase() { }

//--------------------------------------------------------------------------------
	BooleanQueryBase(Position source, Position source2) { super(source, source2); }

//--------------------------------------------------------------------------------
	BooleanQueryBase(ElementMap location) { super(location); }

//--------------------------------------------------------------------------------
	public final Class getType() { return BOOLEAN_TYPE; }
}
