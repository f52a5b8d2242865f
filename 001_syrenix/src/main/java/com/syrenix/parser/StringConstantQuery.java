/*
 * Leaf node for a fixed String. The result type is STRING_TYPE, isApplicable always reports true,
 * and evaluate returns the stored text for every context.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class StringConstantQuery extends Expression
{
	/**
	 * The same String instance is returned on each evaluation.
	 */
	private String value;

	StringConstantQuery(Span location, String value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isApplicable(ExecutionContext context) { return true; }

//--------------------------------------------------------------------------------
	public Class getResultType()
	{
		return STRING_TYPE;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context)
	{
		return value;
	}

}
