/*
 * Builds logical negation for the parser. create checks that the operand is boolean, then folds
 * the negation into a comparison or cancels a double negation, and only otherwise makes a NotNode.
 * A NotNode's evaluate inverts the operand's Boolean result.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.ExecutionContext;

final class NotNode extends TypedExpression
{
	private BaseQuery operand;

	NotNode(ParserState state, BaseQuery o)
	{
		// The span end is taken from the operand.
		super(state.location.start, o.span.end);
		operand = o;
	}

	BaseQuery getOperand()
	{
		return operand;
	}

	public Object evaluate(ExecutionContext c) throws FlexQueryException
	{
		boolean b = ((Boolean)operand.evaluate(c)).booleanValue();
		return b ? Boolean.FALSE : Boolean.TRUE;
	}

	static BaseQuery create(ParserState state, BaseQuery operand)
			throws FlexQueryException
	{
		if (!operand.isBoolean())
			throw state.incompatibleOperand(operand, FlexTypes.BOOLEAN);

		BaseQuery node;

		if (operand instanceof ComparisonNode)
		{
			// The comparison node is flipped in place and reused, so no NotNode wraps it.
			node = operand;
			((ComparisonNode)node).negate();
		}
		else if (operand instanceof NotNode)
		{
			// not not x yields x itself, which keeps x's own span.
			node = ((NotNode)operand).operand;
		}
		else
		{
			node = new NotNode(state, operand);
		}

		return node;
	}
}
