/*
 * Runs a query supplied as an argument. evaluate first computes the argument to get a FlexQuery,
 * then hands it to the context to execute, and returns null without executing when the argument
 * yields null.
 */
package com.syrenix.flexquery.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;

/**
 * <pre><code>Object execFlexQuery(FlexQuery query);</code></pre>
 *
 * Executes a subquery. Returns null if the query is null.
 *
 * @param query FlexQuery parameter
 */
public final class EvalQuery extends ParamQuery {

	public static void registerEvalQuery(QueryFactory queryFactory) {
        queryFactory.defineDefault("execFlexQuery",
            new ArgSpec[] { new ArgSpec("query", FLEX_QUERY_CLASS) }, null, new EvalQuery());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		// The argument is itself a query node, so it is evaluated to obtain the FlexQuery object;
		// any other value fails the cast.
		FlexQuery query = (FlexQuery) args[0].evaluate(context);
		return query != null ?
				context.evaluateQuery(query) : null;
	}
}
