/*
 * Registers toDate for one argument of any type and returns whatever ArrayUtil.toDate produces for
 * the evaluated value.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.DateExpression;

/**
 * Converts any value to a date; the conversion rules are those of ArrayUtil.toDate.
 */
public final class ToDate extends DateExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToDate (), "toDate", 
				null, new Class [] {OBJECT_TYPE}, 
				new String [] {"obj"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);

		// No null check is made here; a null argument goes straight to ArrayUtil.toDate.
		return ArrayUtil.toDate (obj);
	}
}
