/*
 * Assignment node. bind attaches the value expression and writes that expression's result type
 * onto the variable's descriptor. evaluate then runs the value expression, stores the result in
 * the EvalContext slot at the variable's index, and returns the same value.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;

import java.util.HashMap;

//--------------------------------------------------------------------------------
final class AssignmentQuery extends Expression 
{
	private String variableName;
	private int    variableIndex;
	private Expression valueNode = null;

	AssignmentQuery(ParseState state, VarDescriptor descriptor)
	{
		super(state.location);
		// The node starts out marked invalid, and LogicalQuery.addOperand silently skips invalid
		// operands.
		invalid = true;
		this.variableName = descriptor .name;
		this.variableIndex = descriptor .index;
	}

	/**
	 * Must be called before getResultType() or evaluate(), which both use valueNode. variableNames must
	 * already hold a descriptor for this name.
	 */
	void bind(Expression source, HashMap variableNames)
	{
		// Widens this node's span so that it ends where the value expression ends.
		location.end = source .location.end;
		this.valueNode = source;
		((VarDescriptor) variableNames .get(variableName)) .type = valueNode.getResultType();
	}

//--------------------------------------------------------------------------------
	public Class getResultType() { return valueNode .getResultType(); }


//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// The value is computed before the store, so the value expression still sees the slot's
		// previous content.
		Object v = valueNode.evaluate(context);
		((EvalContext)context) .setVariable(variableName, variableIndex, v);
		return v;
	}
}
