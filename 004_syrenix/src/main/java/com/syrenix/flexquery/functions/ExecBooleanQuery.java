/*
 * Executes a query passed as an argument and returns whatever the context produces for it; the
 * argument spec comes from FunctionArgs.PARAM_QUERY.
 */
package com.syrenix.flexquery.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

/**
 * <pre><code>Object execBooleanQuery(BooleanQuery bquery);</code></pre>
 *
 * Executes a boolean query
 *
 * @param bquery BooleanQuery parameter
 */
public final class ExecBooleanQuery extends BoolQuery {

	public static void registerExecBooleanQuery(QueryFactory queryFactory) {
        queryFactory.defineDefault("execBooleanQuery", new ArgSpec[] { FunctionArgs.PARAM_QUERY },
            	null, new ExecBooleanQuery());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		// The argument is evaluated to obtain the FlexQuery, and that result, not the argument
		// node itself, is what evaluateQuery runs.
		FlexQuery query = (FlexQuery) args[0].evaluate(context);
		return context.evaluateQuery(query);
	}
}
