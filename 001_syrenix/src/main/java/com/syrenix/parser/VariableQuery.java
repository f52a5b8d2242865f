/*
 * Variable reference node. Evaluation returns the slot itself as a FlexVar, not the slot's value,
 * creating the slot on first use.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.api.flexquery.ExecutionContext;

//--------------------------------------------------------------------------------
final class VariableQuery extends Expression 
{
	private String variableName;
	private int    variableIndex;

	VariableQuery(ParseState state, VarDescriptor descriptor)
	{
		super(state.location);
		this.variableName = descriptor .name;
		this.variableIndex = descriptor .index;
		// Resets the descriptor to the default type, replacing any type recorded earlier by
		// AssignmentQuery.bind.
		descriptor.type = QueryOptions.DEFAULT_VARIABLE_TYPE;
	}

//--------------------------------------------------------------------------------
	public Class getResultType() { return FLEX_VAR_TYPE; }


//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// The result is the live slot, so a caller can read or set the variable through it.
		return ((EvalContext)context) .getVariable(variableName, variableIndex);
	}
}
