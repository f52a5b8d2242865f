package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class NumberConstantQuery extends Expression
{
	private Number value;

	NumberConstantQuery(Span location, Number value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isConstant() { return true; }

//--------------------------------------------------------------------------------
	public Class getType()
	{
		return NUMBER_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(QueryCompiler context)
	{
		return value;
	}

}
