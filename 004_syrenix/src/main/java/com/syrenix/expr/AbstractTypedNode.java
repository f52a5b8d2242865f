package com.syrenix.expr;

import com.syrenix.api.util.Span;

/**
 * A base class for expressions whose result type is the one held in the inherited
 * <code>resultType</code> field.
 */
abstract class AbstractTypedNode extends Expression {

	// The string concatenations: every node of this class gives a String.
	{ resultType = STRING_CLASS; }

	AbstractTypedNode(Span r) {
		super(r);
	}

	/**
	 * This is final, so subclasses set resultType instead of overriding it.
	 */
	public final Class getResultType() {
		return resultType;
	}

}
