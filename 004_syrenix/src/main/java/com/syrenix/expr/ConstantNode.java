/*
 * Holds a fixed value and its declared type; evaluation ignores the context and returns the stored
 * value.
 */
package com.syrenix.expr;

import com.syrenix.compiler.NullType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.util.Span;

final class ConstantNode extends Expression {

	/**
	 * Shared null literal that has no source span.
	 */
	static final ConstantNode NULL_CONSTANT = new ConstantNode(null, NullType.TYPE);

	private Class type;
	private Object value;

	ConstantNode(Object value, Class type) {
		init(value, type);
	}

	ConstantNode(Span range, Object v, Class type) {
		super(range);
		init(v, type);
	}

	/**
	 * String constants are converted to their display form and interned, so equal texts share one
	 * instance.
	 */
	private void init(Object v, Class type) {
		this.type = type;
		if (type == QueryConstants.STRING_CLASS) {
			// Strings are stored as interned display values
			String s = QueryTypes.toDisplayString(v);
			value = s.intern();
		}
		else {
			value = v;
		}
	}

	@Override
	public Class getResultType() {
		return type;
	}

	@Override
	public boolean isApplicable(ExecutionContext obj) {
		return true;
	}

	@Override
	public Object evaluate(ExecutionContext ctx) {
		return value;
	}
}
