/*
 * Leaf node for a fixed Integer. The result type is INTEGER_TYPE, isApplicable always reports
 * true, and evaluate returns the stored object without using the context.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class IntegerConstantQuery extends Expression
{
	/**
	 * The same instance is returned on every evaluation.
	 */
	private Integer value;

	IntegerConstantQuery(Span location, Integer value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isApplicable(ExecutionContext context) { return true; }

//--------------------------------------------------------------------------------
	public Class getResultType()
	{
		return INTEGER_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context)
	{
		return value;
	}
}
