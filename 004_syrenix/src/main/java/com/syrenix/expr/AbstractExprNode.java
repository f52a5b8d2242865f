package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Span;

/*
 * An evaluation node which returns a Number value.
 */
abstract class AbstractExprNode extends Expression {

	AbstractExprNode(Span range) {
		super(range);
	}

	/**
	 * Every subclass reports Number; subclasses cannot override this.
	 */
	@Override
	public final Class getResultType() {
		return QueryConstants.NUMBER_CLASS;
	}
}
