/*
 * Registers toBoolean for one argument of any type and returns whatever ArrayUtil.toBoolean
 * produces for the evaluated value.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * Converts any value to a boolean; the conversion rules are those of ArrayUtil.toBoolean.
 */
public final class ToBoolean extends BooleanExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToBoolean (), 
				"toBoolean", null, new Class [] {OBJECT_TYPE},
				new String[] {"obj"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);

		// No null check is made here; a null argument goes straight to ArrayUtil.toBoolean.
		return ArrayUtil.toBoolean (obj);
	}

}
