/*
 * Query function startsWith: it tests whether a string begins with one prefix, or with any prefix
 * in an array, optionally starting the comparison at an offset.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class StartsWithFunction extends BooleanExpression {
	private static final String functionName = "startsWith";

	public static void register(FlexQueryRunner r) {
		StartsWithFunction f = new StartsWithFunction();
		r.bind(f, functionName, null, new Class[] { STRING, STRING },
				new String[] { "str", "prefix" });
		r.bind(f, functionName, null, new Class[] { STRING, OBJECT_ARRAY }, new String[] {
				"str", "prefixes" });
		r.bind(f, functionName, null, new Class[] { STRING, STRING, INT },
				new String[] { "str", "prefix", "toffset" });
		r.bind(f, functionName, null, new Class[] { STRING, OBJECT_ARRAY, INT },
				new String[] { "str", "prefixes", "toffset" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		String str = (String) args[0].evaluate(c);

		Object arg1 = args[1].evaluate(c);
		// A null subject string gives false, after the second argument has already been evaluated.
		if (str == null) return Boolean.FALSE;
		if (arg1 instanceof String) {
			// The offset comes from a third argument when one is present and defaults to 0. A
			// negative or too-large offset simply makes String.startsWith return false.
			int toffset = (argCount == 3) ? evaluateInt(c, 2) : 0;
			if (str.startsWith((String) arg1, toffset)) {
				return Boolean.TRUE;
			}
		} else if (arg1 != null) {
			// Any argument that is not a String is treated as an array. Null entries are skipped,
			// and other entries are compared using their toString, so the first match returns
			// true. For example, "foobar" with prefixes {"x", "bar"} and offset 3 returns true.
			Object[] prefixes = (Object[]) arg1;
			int toffset = (argCount == 3) ? evaluateInt(c, 2) : 0;
			for (int i = 0; i < prefixes.length; i++) {
				Object prefix = prefixes[i];
				if (prefix != null) {
					if (str.startsWith(prefix.toString(), toffset)) {
						return Boolean.TRUE;
					}
				}
			}
		}
		return Boolean.FALSE;
	}
}
