/*
 * Reverses the order of a vector's elements through ArrayUtil.reverse and returns the same Vector
 * object it received.
 */
package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * <pre><code>Vector reverseVector(Vector v);</code></pre>
 *
 * Reverses the order of the elements in the vector
 *
 * @param v Parameter returns a vector
 */
public final class ReverseVector extends ParamQuery {

	public ReverseVector() {
		super(VECTOR_CLASS);
	}

	public static void registerReverseVector(QueryFactory queryFactory) {
		queryFactory.defineDefault("reverseVector",
				new ArgSpec[] { FunctionArgs.PARAM_V }, null,
				new ReverseVector());
	}

	@Override
	public Object evaluate(ExecutionContext context)
			throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// A null vector is not an error here: the reversal is skipped and null is returned,
		// whereas addElement and elementAt throw on null. Any return value of ArrayUtil.reverse is
		// ignored.
		if (v != null) ArrayUtil.reverse(v);
		return v;
	}
}
