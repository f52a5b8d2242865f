/*
 * Query function substring: it extracts part of a string, from a start index either to the end or
 * to an exclusive end index.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

public final class SubstringFunction extends StringExpression {
	private static final String functionName = "substring";

	public static void register(FlexQueryRunner r) {
		SubstringFunction f = new SubstringFunction();
		r.bind(f, functionName, null, new Class[] { STRING, INT },
				new String[] { "s", "fromIndex" });
		r.bind(f, functionName, null, new Class[] { STRING, INT, INT },
				new String[] { "s", "fromIndex", "toIndex" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		String s = evaluateString(c, 0);
		int ixFrom = evaluateInt(c, 1);
		// -1 stands for "to the end", so an explicit negative end index behaves the same way:
		// "hello" with 2 and -1 gives "llo".
		int ixTo = (argCount == 3) ? evaluateInt(c, 2) : -1;
		String sub;
		try {
			sub = ixTo >= 0 ? s.substring(ixFrom, ixTo) : s.substring(ixFrom);
		} catch (Exception e) {
			sub = StringUtils.EMPTY;
		}
		return sub;
	}
}
