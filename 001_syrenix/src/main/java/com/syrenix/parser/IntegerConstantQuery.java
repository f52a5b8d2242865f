package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class IntegerConstantQuery extends Expression
{
	private Integer value;

	IntegerConstantQuery(Span location, Integer value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isConstant() { return true; }

//--------------------------------------------------------------------------------
	public Class getType()
	{
		return INTEGER_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(QueryCompiler context)
	{
		return value;
	}
}
