/*
 * Registers toInt for one argument of any type and returns whatever ArrayUtil.toInteger produces
 * for the evaluated value.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * Converts any value to an integer; the conversion rules are those of ArrayUtil.toInteger.
 */
public final class ToInt extends IntegerExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToInt (), 
				"toInt", null, new Class [] {OBJECT_TYPE}, 
				new String [] {"obj"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);

		// No null check is made here; a null argument goes straight to ArrayUtil.toInteger.
		return ArrayUtil.toInteger (obj);
	}
}
