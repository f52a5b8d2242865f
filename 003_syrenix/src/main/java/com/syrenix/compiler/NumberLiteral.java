/*
 * A constant number expression: evaluate ignores the context and returns the stored value, and
 * isConstant answers true.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

/**
 * Literal number class.
 */
final class NumberLiteral extends DoubleExpression {
	
	private Number value;
	
	NumberLiteral(Span pos, Number	value) {
		super(pos);
		this.value = value;
	}

	public boolean isConstant() {
		return true;
	}

	public Object evaluate(ExecutionContext context) {
		return value;
	}
	
}
