/*
 * Leaf node for a fixed Boolean. evaluate returns the stored object on every call without touching
 * the context, and isApplicable always reports true.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

//--------------------------------------------------------------------------------
final class BooleanConstantQuery extends BooleanQueryBase
{
	/**
	 * The same instance is handed out on each evaluation; the result type comes from
	 * BooleanQueryBase.
	 */
	private Boolean value;

	BooleanConstantQuery(Span location, Boolean value)
	{
		super(location);
		this.value = value;
	}

//--------------------------------------------------------------------------------
	public boolean isApplicable(ExecutionContext context) { return true; }

//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context)
	{
		return value;
	}
}
