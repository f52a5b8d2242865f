/*
 * Parses a string expression into a query at evaluation time and executes it, returning the
 * query's result. One instance is registered under two names. Parsing is repeated on every
 * evaluation, because the expression comes from an argument that can differ between calls.
 */
package com.syrenix.flexquery.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

/**
 * <pre><code>Object execFlexQuery(String spl);</code></pre>
 *
 * Parses the expression and executes the resulting query.
 * The function is also registered as <code>execSubquery</code>.
 *
 * @param spl FlexQuery expression
 */
public final class ExecSubquery extends ParamQuery {

	public static void registerExecSubquery(QueryFactory queryFactory) {
        queryFactory.defineMany(new String[] {
        	"execFlexQuery",
        	"execSubquery" },
            	new ArgSpec[] { FunctionArgs.PARAM_EXPR },
                	new int[] { 2, 3 }, null, new ExecSubquery());
	}

	@Override
	public Object evaluate(ExecutionContext context)
    		throws SyreNixException {
		String expr = (String) args[0].evaluate(context);
		FlexQuery query;
		try {
            query = context.resolve(expr);
        } catch (FlexQueryException e)
        {
			// The same FlexQueryException is rethrown with only its label set, so callers can
			// still catch it by type.
			e.label = "Invalid subquery expression";
			throw e;
		}
		// A null parse result is reported as an empty expression instead of being executed.
		if (query == null) throw new SyreNixException("Empty subquery expression !");
		return context.evaluateQuery(query);
	}
}
