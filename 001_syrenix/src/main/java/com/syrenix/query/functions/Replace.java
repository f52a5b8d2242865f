/*
 * Implements the replace function, which evaluates a source string, a substring to find and a
 * replacement, and returns the result of StringUtils.replace.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

public final class Replace extends StringExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new Replace (), "replace", 
				null, new Class[] {STRING_TYPE, STRING_TYPE, STRING_TYPE}, 
				new String[] {"s", "oldSubstr", "newSubstr"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		// The arguments are evaluated in the order s, oldSubstr, newSubstr, so any side effects in
		// them happen in that order.
		String s = (String) args [0].evaluate (compiler);
		String oldSubstr = (String) args [1].evaluate (compiler);
		String newSubstr = (String) args [2].evaluate (compiler);

		// All three arguments are passed as evaluated, nulls included; the replacement rules are
		// those of StringUtils.replace.
		return StringUtils.replace (s, oldSubstr, newSubstr);
	}
}
