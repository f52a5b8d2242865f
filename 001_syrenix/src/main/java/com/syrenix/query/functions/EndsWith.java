/*
 * Implements endsWith with two bindings on one instance. The second argument is either one suffix
 * string or an array of suffixes, and the result is true if the string ends with any of them.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class EndsWith extends BooleanExpression {

	private static final String functionName = "endsWith";

	public static void register (FlexQueryRunner runner) {
		EndsWith function = new EndsWith ();
		runner.bind (function, functionName, 
				null, new Class [] {STRING_TYPE, STRING_TYPE}, 
				new String [] {"str", "suffix"});
		runner.bind (function, functionName,
				null,	new Class [] {STRING_TYPE, OBJECT_ARRAY_TYPE}, 
				new String [] {"str", "suffixes"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String str = (String) args [0].evaluate (compiler);
		// Both arguments are evaluated before the null check on str, so the suffix expression
		// always runs.
		Object obj = args [1].evaluate (compiler);
		// A null string never matches.
		if (str == null) return Boolean.FALSE;

		if (obj instanceof String) {
			if (str.endsWith ((String) obj)) return Boolean.TRUE;
		}
		else if (obj != null) {
			Object[] a = (Object[]) obj;
			int index;
			Object suffix;

			for (index = 0; index < a.length; index++) {
				suffix = a [index];
				// Array entries are compared through toString, and null entries are skipped. For
				// example, "file.txt" against {null, ".doc", ".txt"} is true at the third entry.
				if (suffix != null && str.endsWith (suffix.toString ()))
					return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
