/*
 * Query function length, also registered as len: it returns the number of characters in its string
 * argument.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class StringLengthFunction extends IntegerExpression {

	public static void register(FlexQueryRunner r) {
		// bindAll registers one instance under both names, each with a single string parameter.
		r.bindAll(new StringLengthFunction(), new String[] { "len", "length" }, null,
				new Class[] { STRING }, new String[] { "s" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		String s = (String) args[0].evaluate(c);
		return new Integer(s.length());
	}
}
