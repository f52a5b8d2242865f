package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class BooleanConstantQuery extends BooleanQueryBase
{
	private Boolean value;

	BooleanConstantQuery(Span location, Boolean value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isConstant() { return true; }

//--------------------------------------------------------------------------------
	public Object evaluate(QueryCompiler context)
	{
		return value;
	}
}
