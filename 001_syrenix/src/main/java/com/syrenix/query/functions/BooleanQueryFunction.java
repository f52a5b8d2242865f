/*
 * Defines the BooleanQuery function, which takes one boolean-typed argument and hands it back as a
 * value of the boolean query type.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

public final class BooleanQueryFunction extends ExpressionNode {

	public BooleanQueryFunction () {
		super (BOOLEAN_QUERY_TYPE);
	}

	public static void register (FlexQueryRunner runner) {
		runner.bind (new BooleanQueryFunction (), "BooleanQuery", 
				null, new Class[] {BOOLEAN_TYPE}, new String[] {"b"});
	}

	public Object evaluate (ExecutionContext compiler) {
		// The argument node itself is returned without being evaluated, so the caller gets an
		// expression to run later, not a Boolean.
		return args [0];
	}
}
