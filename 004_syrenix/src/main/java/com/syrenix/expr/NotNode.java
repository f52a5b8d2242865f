/*
 * Logical negation of a boolean expression; create checks the operand's type and folds negations
 * before it builds a node.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryConstants;

final class NotNode extends TypedExpression {

	private Expression operand;

	NotNode(ParseState ps, Expression operand) {
		// The span runs from the '!' token to the end of the operand.
		super(ps.span.start, operand.range.end);

		this.operand = operand;
	}

	Expression getOperand() {
		return operand;
	}

	@Override
	public Object evaluate(ExecutionContext ctx) throws FlexQueryException {
		return ((Boolean)operand.evaluate(ctx)).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * A non-boolean operand is a type error at the '!' token. A LogicalChain is negated in place
	 * and returned, and '!!x' returns x itself, so neither case builds a NotNode.
	 */
	static Expression create(ParseState ps, Expression operand) throws FlexQueryException {
		if (!operand.isBoolean()) {
			throw ps.typeError(operand, QueryConstants.BOOLEAN_CLASS);
		}

		// A logical chain is negated in place
		if (operand instanceof LogicalChain) {
			((LogicalChain)operand).negate();
			return operand;
		}
		// Double NOT   ! !operand   returns  operand
		if (operand instanceof NotNode) {
			return ((NotNode)operand).operand;
		}
		return new NotNode(ps, operand);
	}
}
