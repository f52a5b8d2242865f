/*
 * Query function toLowerCase: it converts its single string argument to lower case.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.StringExpression;

public final class LowerCaseFunction extends StringExpression {

	public static void register(FlexQueryRunner r) {
		r.bind(new LowerCaseFunction(), "toLowerCase", null,
				new Class[] { STRING }, new String[] { "s" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		// The argument is cast directly rather than read through evaluateString.
		String s = (String) args[0].evaluate(c);
		return s.toLowerCase();
	}
}
