package com.syrenix.flexquery.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

/**
 * <pre><code>int repeat(FlexQuery query);</code></pre>
 *
 * Tests the given <code>query</code> repeatedly until the test no longer succeeds
 * and returns the number of successful tests.
 *
 * @param query FlexQuery parameter
 */
public final class RepeatCount extends IntegerQuery {

	public static void registerRepeatCount(QueryFactory queryFactory) {
        queryFactory.defineDefault("repeat", new ArgSpec[] { FunctionArgs.PARAM_QUERY },
            	null, new RepeatCount());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		FlexQuery query = (FlexQuery) args[0].evaluate(context);
		int count = 0;
		// A null query gives 0. The loop has no count limit and ends only when test returns false
		// or throws, so the query must change some state to stop.
		if (query != null) {
			while (context.test(query)) count++;
		}
		return ArrayUtil.boxInt(count);
	}
}
