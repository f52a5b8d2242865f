package com.syrenix.flexquery.functions;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

/**
 * <pre><code>BooleanQuery BooleanQuery(boolean b);</code></pre>
 *
 * Casts a boolean argument to a <code>BooleanQuery</code>: the argument is returned as it is.
 *
 * @param b A boolean parameter
 */
public final class BooleanQueryCast extends ParamQuery {

	public BooleanQueryCast() {
		super(BOOLEAN_QUERY_CLASS);
	}

	public static void registerBooleanQueryCast(QueryFactory queryFactory) {
        queryFactory.defineDefault("BooleanQuery",
            new ArgSpec[] { new ArgSpec("b", BOOLEAN_CLASS, 8) },
            	null, new BooleanQueryCast());
	}

	@Override
	public boolean isApplicable(ExecutionContext context) {
		// Returns true unconditionally, whatever the context holds.
		return true;
	}

	@Override
	public Object evaluate(ExecutionContext context) {
		// args[0] is returned without calling evaluate, so the result is the argument query object
		// itself, not its current value.
		return args[0];
	}
}
