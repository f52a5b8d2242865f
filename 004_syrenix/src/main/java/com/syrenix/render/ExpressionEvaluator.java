/*
 * Evaluates an expression against an element node within a query context. Results come as a single
 * value, an array of values, a raw value or a membership test, and setValue stores a value on the
 * node.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;

public interface ExpressionEvaluator
{
	public abstract boolean containsValue
		(ElementNode a, QueryContext b, Object c)
			throws GeneratorException, DSMException;

	public abstract Object getValue(ElementNode a, QueryContext b)
		throws GeneratorException, DSMException;

	public abstract Object[] getValues(ElementNode a, QueryContext b)
		throws GeneratorException, DSMException;

	public abstract Object getRawValue(ElementNode a, QueryContext b)
		throws GeneratorException, DSMException;

	public abstract Object setValue(ElementNode a, Object b)
		throws GeneratorException, DSMException;

}
