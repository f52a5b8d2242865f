package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * <pre><code>int iterate(Vector v, FlexVar countName, FlexQuery stepQuery);</code></pre>
 *
 * Iterates on a vector and returns the number of iterations
 *
 * @param v Vector object
 * @param countName Iteration variable, receives each element of the vector in turn
 * @param stepQuery Query run on each iteration
 */
public final class IterateVector extends IntegerQuery {

	public static void registerIterateVector(QueryFactory queryFactory) {
        queryFactory.defineDefault("iterate", new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_STEP_VAR, FunctionArgs.PARAM_STEP_QUERY }, null, new IterateVector());
	}

	@Override
	public Object evaluate(ExecutionContext context)
			throws SyreNixException {
		int count = 0;
		Vector v = (Vector) args[0].evaluate(context);
		if (v != null) {
			FlexVar countName = (FlexVar) args[1].evaluate(context);
			FlexQuery countQuery = (FlexQuery) args[2].evaluate(context);
			// size is read once, so the step query must not shrink v, and elements it appends are
			// not visited.
			int size = v.size();
			for (int ix = 0; ix < size; ix++) {
				// Counts every element even when the variable or the step query is null, so the
				// result is size for a non-null vector and 0 for null. Step results are discarded.
				count++;
				if (countName != null) countName.setValue(v.get(ix));
				if (countQuery != null) context.evaluateQuery(countQuery);
			}
		}
		return ArrayUtil.boxInt(count);
	}
}
