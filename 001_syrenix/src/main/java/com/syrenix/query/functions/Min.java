/*
 * Implements the two-argument min function on values of any type.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Smaller of two values under ArrayUtil.compare.
 */
public final class Min extends ExpressionNode {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new Min (), "min", 
				null, new Class[] {OBJECT_TYPE, OBJECT_TYPE}, 
				new String[] {"o1", "o2"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object o1 = args [0].evaluate (compiler);
		Object o2 = args [1].evaluate (compiler);

		// Both arguments are always evaluated. On a tie the test is <= 0, so o1 is returned; for
		// example, min(3, 3) yields the first argument's object.
		return (ArrayUtil.compare (o1, o2, false) <= 0) ? o1 : o2;
	}

}
