package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * <pre><code>int size(Vector v);</code></pre>
 *
 * Gets the size of a vector (0 for a null vector)
 *
 * @param v Vector object
 */
public final class VectorSize extends IntegerQuery {

	public static void registerVectorSize(QueryFactory queryFactory) {
        queryFactory.defineDefault("size", new ArgSpec[] { FunctionArgs.PARAM_V }, null, new VectorSize());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// Null counts as empty, so a result of 0 cannot tell a null vector from an empty one.
		// isEmpty throws on null instead.
		return ArrayUtil.boxInt(v != null ? v.size() : 0);
	}
}
