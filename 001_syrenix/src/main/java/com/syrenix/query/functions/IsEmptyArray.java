/*
 * Implements isEmpty for object arrays: true when the array is null or has no elements, false
 * otherwise.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class IsEmptyArray extends BooleanExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new IsEmptyArray (), 
				"isEmpty", null, new Class [] {OBJECT_ARRAY_TYPE}, 
				new String [] {"a"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object[] a = (Object[]) args [0].evaluate (compiler);

		// Null counts as empty here, whereas the vector form of isEmpty raises an error on null.
		return (a == null || a.length == 0) ? Boolean.TRUE : Boolean.FALSE;
	}

}
