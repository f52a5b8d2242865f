/*
 * Reads a local variable by slot and name from the VariableScope and returns the VariableSlot
 * object itself rather than its value, which matches getType reporting FLEX_VAR.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.ExecutionContext;

final class VariableNode extends BaseQuery
{
	private String name;
	private int slot;
	private Class type;
	private Object defaultValue;

	VariableNode(ParserState state, SlotInfo desc, Class type)
	{
		super(state.location);

		this.name = desc.name;
		this.slot = desc.slot;
		this.type = type;

		// A declared type is written back to the slot description; without one, the description
		// gets OBJECT while this node keeps a null type.
		if (type != null)
		{
			desc.type = type;

			// Only primitive types get a default value; for other types defaultValue stays null.
			if (ExprUtils.isPrimitive(type))
				defaultValue = ExprUtils.defaultValue(type);
		}
		else
		{
			desc.type = FlexTypes.OBJECT;
		}
	}

	public Class getType()
	{
		return FlexTypes.FLEX_VAR;
	}

	public Object evaluate(ExecutionContext c)
	{
		VariableSlot slot = ((VariableScope)c).getVariable(
			this.slot, name);

		slot.type = type;
		slot.value = defaultValue;

		return slot;
	}
}
