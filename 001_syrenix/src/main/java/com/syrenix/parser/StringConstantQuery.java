package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class StringConstantQuery extends Expression
{
	private String value;

	StringConstantQuery(Span location, String value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isConstant() { return true; }

//--------------------------------------------------------------------------------
	public Class getType()
	{
		return STRING_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(QueryCompiler context)
	{
		return value;
	}

}
