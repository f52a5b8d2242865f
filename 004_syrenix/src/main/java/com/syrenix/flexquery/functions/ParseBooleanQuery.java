/*
 * Parses a string expression into a boolean-typed query and returns the query object without
 * running it; parse failures are relabelled and rethrown.
 */
package com.syrenix.flexquery.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

/**
 * <pre><code>BooleanQuery parseBooleanQuery(String expr);</code></pre>
 *
 * Parses an expression and returns the BooleanQuery
 *
 * @param expr FlexQuery expression
 */
public final class ParseBooleanQuery extends ParamQuery {

	public ParseBooleanQuery() {
		super(BOOLEAN_QUERY_CLASS);
	}
	
	public static void registerParseBooleanQuery(QueryFactory queryFactory) {
        queryFactory.defineDefault("parseBooleanQuery",
            	new ArgSpec[] { FunctionArgs.PARAM_EXPR }, null, new ParseBooleanQuery());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		String expr = (String) args[0].evaluate(context);
		try {
			// BOOLEAN_CLASS is passed as the expected type of the expression; whatever
			// resolveQuery returns, including null, is handed back unchanged.
			return context.resolveQuery(expr, BOOLEAN_CLASS);
		} catch (FlexQueryException e) {
			// Only the label changes before the rethrow, and it uses the same text as ExecSubquery
			// and ParseFlexQuery.
			e.label = "Invalid subquery expression";
			throw e;
		}
	}
}
