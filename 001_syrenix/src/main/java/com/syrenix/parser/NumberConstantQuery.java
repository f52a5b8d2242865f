/*
 * Leaf node for a fixed Number. The result type is NUMBER_TYPE, isApplicable always reports true,
 * and evaluate returns the stored object on each call.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class NumberConstantQuery extends Expression
{
	/**
	 * The stored Number is returned as-is, with no conversion.
	 */
	private Number value;

	NumberConstantQuery(Span location, Number value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isApplicable(ExecutionContext context) { return true; }

//--------------------------------------------------------------------------------
	public Class getResultType()
	{
		return NUMBER_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context)
	{
		return value;
	}

}
