package com.syrenix.flexquery.functions;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

/**
 * <pre><code>FlexQuery FlexQuery(Object obj);</code></pre>
 *
 * Casts an object argument to a <code>FlexQuery</code>: the argument is returned as it is.
 *
 * @param obj An object
 */
public final class FlexQueryCast extends ParamQuery {

	public FlexQueryCast() {
		super(FLEX_QUERY_CLASS);
	}

	public static void registerFlexQueryCast(QueryFactory queryFactory) {
        queryFactory.defineDefault("FlexQuery",
            new ArgSpec[] { new ArgSpec("obj", OBJECT_CLASS, 8) }, null, new FlexQueryCast());
	}

	@Override
	public boolean isApplicable(ExecutionContext context) {
		// Returns true unconditionally, whatever the context holds.
		return true;
	}

	@Override
	public Object evaluate(ExecutionContext context) {
		// args[0] is returned without calling evaluate, so the result is the argument query object
		// itself, not its value.
		return args[0];
	}
}
