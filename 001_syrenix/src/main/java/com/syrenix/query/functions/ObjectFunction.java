/*
 * Query function FlexQuery: it returns its argument expression node as the result.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ObjectFunction extends ExpressionNode {
	public ObjectFunction() {
		super(FLEX_QUERY);
	}

	public static void register(FlexQueryRunner r) {
		r.bind(new ObjectFunction(), "FlexQuery",
				null, new Class[] { OBJECT },
				new String[] { "obj" });
	}

	public Object evaluate(ExecutionContext c) {
		// Returns the node itself without evaluating it, so the caller receives the expression to
		// run later.
		return args[0];
	}
}
