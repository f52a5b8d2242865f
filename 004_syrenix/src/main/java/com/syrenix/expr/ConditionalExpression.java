/*
 * Builds and evaluates a conditional expression with a condition, a then-branch and an
 * else-branch. The constructor checks at parse time that the condition yields a boolean and fixes
 * a static result type from the two branch types. At run time only the branch chosen by the
 * condition is evaluated.
 */
package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

/**
 * Represents a conditional expression.
 */

final class ConditionalExpression extends Expression
{
	private Expression condition;
	private Expression thenNode;
	private Expression elseNode;
	private Class resultType;

	// Constructor:
	ConditionalExpression(ParseState parseState, Expression condition, Expression thenNode, Expression elseNode) throws FlexQueryException
	{
		// The range ends with the else branch unless that branch is the NULL
		// constant.
		super(condition.range.start, elseNode == ConstantNode.NULL_CONSTANT ? thenNode.range.end : elseNode.range.end);
		this.condition = condition;
		this.thenNode = thenNode;
		this.elseNode = elseNode;
		// Rejected at parse time, so evaluate can cast the condition's value to Boolean.
		if (condition.isBoolean() == false)
			throw parseState.typeError(condition, BOOLEAN_CLASS);
		Class thenType = thenNode.getResultType();
		Class elseType = elseNode.getResultType();
		// Stays Object when the branch types are unrelated, or when one branch is NULL and the
		// other has a simple type.
		resultType = OBJECT_CLASS;
		// if this is NULL constant, take and use the other operand's result type:
		if (thenType == NullType.TYPE)
		{
			if (QueryTypes.isSimpleType(elseType) == false)
				resultType = elseType;
		}
		else
		{
			if (elseType == NullType.TYPE)
			{
				if (QueryTypes.isSimpleType(thenType) == false)
					resultType = thenType;
			}
			else if (thenType.isAssignableFrom(elseType))
				resultType = thenType;
			else if (elseType.isAssignableFrom(thenType))
				resultType = elseType;
		}
	}

	// Methods:

	public Class getResultType()
	{
		return resultType;
	}

	public Object evaluate(ExecutionContext runtime) throws FlexQueryException
	{
		// Only the chosen branch runs, so the other branch's side effects never happen.
		if (((Boolean)condition.evaluate(runtime)).booleanValue() == true)
			return thenNode.evaluate(runtime);
		else
			return elseNode.evaluate(runtime);
	}
}
