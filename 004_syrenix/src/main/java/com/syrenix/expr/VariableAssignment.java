/*
 * Stores the value of an expression into a numbered variable slot and returns that value. bindTo
 * must be called before getResultType or evaluate, because it sets the value node and records its
 * type on the variable.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

import java.util.HashMap;

/**
 * Represents a variable assignment expression type.
 */

final class VariableAssignment extends Expression
{
	private String varName;
	private int slotIndex;
	private Expression valueNode = null;

	// Constructor:
	VariableAssignment(ParseState parseState, ParameterSlot ps)
	{
		super(parseState.span);
		varName = ps.name;
		slotIndex = ps.index;
	}

	// Methods:

	void bindTo(Expression valueNode, HashMap usedVariables)
	{
		// Extends the source range to the end of the assigned expression.
		range.end = valueNode.range.end;
		this.valueNode = valueNode;
		((ParameterSlot)usedVariables.get(varName)).valueType = this.valueNode.getResultType();
	}

	// overriden methods:

	public Class getResultType()
	{
		return valueNode.getResultType();
	}

	public Object evaluate(ExecutionContext runtime) throws FlexQueryException
	{
		// The value is computed first, then stored relative to the runtime's current frame and
		// returned as the expression's own value.
		Object v = valueNode.evaluate(runtime);
		((QueryRuntime)runtime).setSlot(slotIndex, varName, v);
		return v;
	}
}
