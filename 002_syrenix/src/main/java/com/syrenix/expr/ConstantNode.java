/*
 * Holds a fixed value and its declared type. Evaluation ignores the context and returns the stored
 * value, and isConstant always reports true.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

final class ConstantNode extends BaseQuery
{
	/**
	 * Shared null-typed node with no span; ConditionalNode compares against it by identity to
	 * detect a missing else branch.
	 */
	static final ConstantNode EMPTY = new ConstantNode(null, NullType.TYPE);

	private Class type;
	private Object value;

	ConstantNode(Object value, Class type)
	{
		super();
		this.type = type;
		this.value = value;
	}

	ConstantNode(Span loc, Object value, Class type)
	{
		super(loc);
		this.type = type;
		this.value = value;
	}

	public Class getType()
	{
		return type;
	}

	public boolean isConstant(ExecutionContext c)
	{
		return true;
	}

	public Object evaluate(ExecutionContext c)
	{
		return value;
	}
}
