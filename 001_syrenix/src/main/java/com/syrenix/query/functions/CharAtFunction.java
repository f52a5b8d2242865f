/*
 * Query function charAt: it returns the single character at an index as a string.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

public final class CharAtFunction extends StringExpression {

	public static void register(FlexQueryRunner r) {
		r.bind(new CharAtFunction(), "charAt", null,
				new Class[] { STRING, INT }, new String[] { "str", "index" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		String s = evaluateString(c, 0);
		int ix = evaluateInt(c, 1);

		// A null string or an out-of-range index gives the empty string instead of an error. For
		// "abc", index 1 gives "b" and index 3 gives "".
		if (s == null || ix < 0 || ix >= s.length()) {
			return StringUtils.EMPTY;
		}
		return s.substring(ix, ix + 1);
	}
}
