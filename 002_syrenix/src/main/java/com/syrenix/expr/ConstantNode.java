package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.util.SourceLocation;

final class ConstantNode extends BaseQuery
{
	/**
	 * Shared null constant of NullType. ConditionalNode compares against it by identity to tell
	 * that no else branch was given.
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

	ConstantNode(SourceLocation loc, Object value, Class type)
	{
		super(loc);
		this.type = type;
		this.value = value;
	}

	public Class getType()
	{
		return type;
	}

	/**
	 * A constant for any context.
	 */
	public boolean isConstant(QueryContext c)
	{
		return true;
	}

	public Object evaluate(QueryContext c)
	{
		return value;
	}
}
