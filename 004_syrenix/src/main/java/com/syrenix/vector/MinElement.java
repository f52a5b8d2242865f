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
 * <pre><code>Object minElement(Vector v);</code></pre>
 * 
 *  Returns the minimum element in the vector v. Returns null if the vector is null.
 *
 * @param v Parameter returns a vector
 */
public final class MinElement extends ParamQuery {

	public static void registerMinElement(QueryFactory queryFactory) {
        queryFactory.defineDefault("minElement",
            	new ArgSpec[] { FunctionArgs.PARAM_V }, null, new MinElement());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Object min = null;
		Vector v = (Vector) args[0].evaluate(context);
		if (v != null) {
			int ix = v.size();
			// Scans from the last index down to 0 and replaces only on a strictly smaller element,
			// so among equal minima the one with the highest index wins. A null element resets
			// min, and a null at index 0 makes the result null.
			while (--ix >= 0) {
				Object o = v.get(ix);
				if (min == null || ArrayUtil.compare(min, o, false) > 0) min = o;
			}
		}
		return min;
	}
}
