/*
 * Parses a string expression into a FlexQuery and returns it unexecuted, so it can later be passed
 * to functions that take a query, such as execFlexQuery.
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
 * <pre><code>FlexQuery parseFlexQuery(String expr);</code></pre>
 *
 * Parses an expression and returns the FlexQuery
 *
 * @param expr FlexQuery expression
 */
public final class ParseFlexQuery extends ParamQuery {

	public ParseFlexQuery() {
		super(FLEX_QUERY_CLASS);
	}
	
	public static void registerParseFlexQuery(QueryFactory queryFactory) {
        queryFactory.defineDefault("parseFlexQuery",
            	new ArgSpec[] { FunctionArgs.PARAM_EXPR }, null, new ParseFlexQuery());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		String expr = (String) args[0].evaluate(context);
		try {
			// Unlike ExecSubquery, a null parse result is not rejected here and is returned as
			// null.
			return context.resolve(expr);
		} catch (FlexQueryException e) {
			// The original exception object is rethrown after its label is set.
			e.label = "Invalid subquery expression";
			throw e;
		}
	}
}
