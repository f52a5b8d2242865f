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
 * <pre><code>int lastIndexOf(Vector v, Object element, int fromIndex);</code></pre>
 * 
 * Returns the last index of an element in the vector or -1 if the element is not found.
 * The search is done backwards starting at the optional fromIndex. The elements are compared with equals().
 * 
 * @param v The vector to search
 * @param element The element to search for
 * @param fromIndex The start index for the search (optional)
 */
public final class LastIndexOf extends IntegerQuery {

	public static void registerLastIndexOf(QueryFactory queryFactory) {
        queryFactory.defineRows("lastIndexOf", new ArgSpec[][] {
				new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_OBJ },
				new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_OBJ, FunctionArgs.PARAM_FROM_INDEX } }, null, new LastIndexOf());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		int result = -1;
		Vector v = (Vector) args[0].evaluate(context);
		// Unlike size() and minElement, a null vector is an error here.
		if (v != null) {
			Object elt = args[1].evaluate(context);
			if (argCount == 3) {
				int fromIndex = evalIntArg(context, 2);
				// A negative fromIndex is raised to 0, so element 0 is still checked. fromIndex
				// must stay below size, because Vector.lastIndexOf throws
				// IndexOutOfBoundsException otherwise. For example, [a,b,a] with fromIndex 1 gives
				// 0.
				if (fromIndex < 0) fromIndex = 0;
				if (fromIndex >= v.size()) fromIndex = v.size() - 1;
				result = v.lastIndexOf(elt, fromIndex);
			}
			else {
				// Matching uses equals(), and a null element matches a stored null.
				result = v.lastIndexOf(elt);
			}
		}
		else throw new SyreNixException("Null Vector object !");
		return ArrayUtil.boxInt(result);
	}
}
