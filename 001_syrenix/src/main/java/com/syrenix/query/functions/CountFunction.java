/*
 * Predefined count function: it returns the number of elements in an enumeration argument.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Enumeration;
import com.syrenix.api.flexquery.IntegerExpression;

/**
 * Implementation of the count predefined function
 */
public final class CountFunction extends IntegerExpression {

	public static void register(FlexQueryRunner r) {
		r.bind(new CountFunction(), "count", null, new Class[] { ENUMERATION },
				new String[] { "e" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		int count = 0;
		// Counting exhausts the enumeration, so its elements cannot be read again from it. A null
		// enumeration counts as 0.
		Enumeration e = (Enumeration) args[0].evaluate(c);
		if (e != null) {
			for (; e.hasMoreElements(); ++count) {
				e.nextElement();
			}
		}
		return new Integer(count);
	}
}
