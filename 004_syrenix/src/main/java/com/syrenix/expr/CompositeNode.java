/*
 * Evaluates a sequence of expressions in order and yields the value and result type of the last
 * one. The operands are stored reversed, so index zero holds the last expression and evaluate
 * walks the array from the top down.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

import java.util.Vector;

/*
 * Holds a sequence of expressions that are evaluated in order.
 * The last expression provides the value returned by this node.
 */
final class CompositeNode extends Expression {
	private Expression[] operands;
	private Class type;

	/**
	 * The vector must not be empty, because the type is read from operands[0]. Its last element
	 * lands in operands[0], so [a, b, c] becomes {c, b, a}.
	 */
	CompositeNode(Vector expressions) {
		operands = new Expression[expressions.size()];
		for (int k = 0, n = expressions.size(); --n >= 0; ) {
			operands[k++] = (Expression)expressions.get(n);
		}
		type = operands[0].getResultType();
	}

	CompositeNode(Expression node) {
		operands = new Expression[1];
		operands[0] = node;

		type = node.getResultType();
	}

	void setType(Class superType) {
		type = superType;
	}

	@Override
	public Class getResultType() {
		return type;
	}

	/**
	 * In statement context a return in the final expression is unwrapped. A node with a single
	 * operand is replaced by that operand.
	 */
	Expression simplify(ExecutionContext ctx, boolean inStatementContext) throws FlexQueryException {
		Expression n = operands[0];
		if (inStatementContext) {
			if (n instanceof ReturnStatement) {
				operands[0] = n = ((ReturnStatement)n).expression;
			}
		}
		return operands.length == 1 ? n : this;
	}

	public Object evaluate(ExecutionContext container) throws FlexQueryException {
		Object result = null;
		for (int n = operands.length; --n >= 0; ) {
			result = operands[n].evaluate(container);
		}
		return result;
	}
}
