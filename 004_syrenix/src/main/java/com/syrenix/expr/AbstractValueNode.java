package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Span;

/*
 * An evaluation node which returns an Integer value.
 */
abstract class AbstractValueNode extends Expression {

	AbstractValueNode(Span range) {
		super(range);
	}

	/**
	 * Every subclass reports Integer; subclasses cannot override this.
	 */
	@Override
	public final Class getResultType() {
		return QueryConstants.INTEGER_CLASS;
	}
}
