package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>boolean isEmpty(Vector v);</code></pre>
 *
 * Tests if a vector is empty (contains nothing)
 * @param v A vector object
 */
public final class IsEmptyVector extends BoolQuery {

	public static void registerIsEmptyVector(QueryFactory queryFactory) {
        queryFactory.defineDefault("isEmpty", new ArgSpec[] { FunctionArgs.PARAM_V }, null, new IsEmptyVector());
	}

	@Override
	public Object evaluate(ExecutionContext context)
			throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// size() gives 0 for null, but here a null vector is an error: the NullPointerException
		// from isEmpty() becomes a SyreNixException.
		try {
			return v.isEmpty() ? Boolean.TRUE : Boolean.FALSE;
		}
		catch (NullPointerException e) {
			throw new SyreNixException("Null Vector object !");
		}
	}
}
