/*
 * Ternary node. The constructor rejects a non-boolean condition and derives one static result type
 * from both branches. evaluate runs the condition and then only the chosen branch.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;

//--------------------------------------------------------------------------------
final class ConditionalQuery extends Expression 
{
	private Expression condition, thenBranch, elseBranch;
	private Class resultType;

//--------------------------------------------------------------------------------
	ConditionalQuery(ParseState state, Expression condition, Expression thenBranch, Expression elseBranch) throws FlexQueryException
	{
		// The span runs from the condition's start to the else branch's end.
		super(condition.location.start, elseBranch .location.end);
		this.condition = condition;
		this.thenBranch = thenBranch;
		this.elseBranch = elseBranch;

		if (!condition.isBoolean()) 
			throw state .incompatibleType(condition, BOOLEAN_TYPE);

		Class c1 = thenBranch.getResultType();
		Class c2 = elseBranch.getResultType();
		// Falls back to DEFAULT_VARIABLE_TYPE when neither branch type can be assigned to the
		// other.
		resultType = DEFAULT_VARIABLE_TYPE;
		// An Object-typed branch defers to the other branch, but only when that type is not one of
		// TypeNames' supported types.
		if (c1 == ObjectClassHolder.objectClass) {
			if (! TypeNames.isSupportedType(c2))
				resultType = c2;
		}
		else if (c2 == ObjectClassHolder.objectClass) {
			if (! TypeNames.isSupportedType(c1))
				resultType = c1;
		}
		else if (c1.isAssignableFrom(c2))
			resultType = c1;
		else if (c2.isAssignableFrom(c1))
			resultType = c2;  
	}

//--------------------------------------------------------------------------------
	public Class getResultType()
	{
		return resultType;
	}

//--------------------------------------------------------------------------------
	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// Only one branch is evaluated, so side effects such as assignments happen only in the
		// branch that runs.
		return ((Boolean) condition .evaluate(context)) .booleanValue()? thenBranch .evaluate(context) : elseBranch.evaluate(context);
	}
}
