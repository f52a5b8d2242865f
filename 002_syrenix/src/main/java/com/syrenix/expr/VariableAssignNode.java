/*
 * Assigns to a local variable slot. bind attaches the value and records its type in the parser's
 * slot table; evaluate stores the value in the VariableScope and returns it.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;

import java.util.HashMap;

/**
 * Represents assignment to a local variable.
 */
final class VariableAssignNode extends BaseQuery
{
	private String name;
	private int slot;
	private BaseQuery value = null;

	VariableAssignNode(ParserState state, SlotInfo desc)
	{
		super(state.location);

		this.name = desc.name;
		this.slot = desc.slot;
	}

	/**
	 * bind must run before getType or evaluate, since both read value.
	 */
	void bind(BaseQuery value, HashMap slots)
	{
		span.end = value.span.end;
		this.value = value;

		((SlotInfo)slots.get(name)).type = this.value.getType();
	}

	public Class getType()
	{
		return value.getType();
	}

	public Object evaluate(ExecutionContext c) throws FlexQueryException
	{
		Object result = value.evaluate(c);
		((VariableScope)c).setVariable(slot, name, result);
		return result;
	}
}
