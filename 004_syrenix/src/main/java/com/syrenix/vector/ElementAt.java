package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>Object elementAt(Vector v, int index);</code></pre>
 * 
 * Returns the element in the vector <i>v</i> at the index
 * If the index is out of range either below zero or after the last element, the result is null
 *
 * @param v A vector object
 * @param index The index in the vector
*/
public final class ElementAt extends ParamQuery {

	public static void registerElementAt(QueryFactory queryFactory) {
        queryFactory.defineDefault("elementAt",
            	new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_INDEX }, null, new ElementAt());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// A null vector is an error here, unlike size(), which returns 0.
		if (v == null) throw new SyreNixException("Null Vector object !");
		int index = evalIntArg(context, 1);
		// An out-of-range index gives null instead of an exception, so null means either no such
		// index or a stored null. For example, with size 3, index 3 or -1 gives null.
		return (index < 0 || index >= v.size()) ? null : v.get(index);
	}
}
