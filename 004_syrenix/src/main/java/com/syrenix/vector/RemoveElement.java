package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>Object removeElement(Vector v, int index);</code></pre>
 * 
 * Removes the element from the vector <i>v</i> and returns it
 * If the index is out of range either below zero or after the last element, the result is null
 *
 * @param v A vector object
 * @param index The index in the vector to remove
*/
public final class RemoveElement extends ParamQuery {

	public static void registerRemoveElement(QueryFactory queryFactory) {
        queryFactory.defineDefault("removeElement",
            	new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_INDEX }, null, new RemoveElement());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// A null v fails at v.size() with NullPointerException, and that is rethrown as
		// SyreNixException. An NPE raised while evaluating the index is translated the same way.
		try {
			int index = evalIntArg(context, 1);
			// An out-of-range index leaves v unchanged and returns null, the same result as
			// removing a stored null.
			if (index < 0 || index >= v.size()) return null;
			return v.remove(index);
		}
		catch (NullPointerException e) {
			throw new SyreNixException("Null Vector object !");
		}
	}
}
