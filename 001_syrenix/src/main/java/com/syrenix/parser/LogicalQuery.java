/*
 * Base for n-ary AND and OR nodes. The parser feeds operands through addOperand, which type-checks
 * each one and widens the span. The anonymous subclasses from and() and or() evaluate operands
 * left to right and stop at the first value that decides the result.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;

//--------------------------------------------------------------------------------
abstract class LogicalQuery extends BooleanQueryBase
{
	/**
	 * Starts with room for 10 operands and grows by 10 whenever it is full.
	 */
	protected Expression[] operands = new Expression[10];
	protected int operandCount = 0;

//--------------------------------------------------------------------------------
	final void addOperand(ParseState state, Expression operand) throws FlexQueryException
	{
		// Invalid operands are dropped without an error.
		if (operand .invalid)
			return;
		if (!operand .isBoolean()) 
			throw state .incompatibleType(operand, BOOLEAN_TYPE);
		// The span starts at the first operand added and ends at the latest one.
		if (location.start == null)
			location.start = operand .location.start;
		location .end = operand .location .end;
		if (operandCount == operands .length) {
			Expression[] newOps = new Expression[operandCount + 10];
			System.arraycopy(operands, 0, newOps, 0, operandCount);
			operands = newOps;
		}
		operands[operandCount++] = operand;
	}

//--------------------------------------------------------------------------------
	static LogicalQuery and()
	{
		return new LogicalQuery() {
			public final Object evaluate(ExecutionContext context) throws SyreNixException
			{
				// Stops at the first false. With no operands the result is TRUE.
				for (int k=0; k < operandCount; ++k)
					if (! (Boolean) operands[k] .evaluate(context))
						return Boolean.FALSE;
				return Boolean.TRUE;
			}
		};
	}

//--------------------------------------------------------------------------------
	static LogicalQuery or()
	{
		return new LogicalQuery() {
			public final Object evaluate(ExecutionContext context) throws SyreNixException
			{
				// Stops at the first true. With no operands the result is FALSE.
				for (int k=0; k < operandCount; ++k)
					if ((Boolean) operands[k] .evaluate(context))
						return Boolean.TRUE;
				return Boolean.FALSE;
			}
		};
	}
}
