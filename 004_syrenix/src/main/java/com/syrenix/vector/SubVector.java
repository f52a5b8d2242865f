package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>Vector subVector(Vector v, int fromIndex, int toIndex);</code></pre>
 *
 * Extracts the subvector between a start index <i>fromIndex</i> (inclusive) and an end index <i>toIndex</i> (exclusive).
 * Both indexes are limited to the range of the vector.
 *
 * @param v a vector object
 * @param fromIndex start index (inclusive)
 * @param toIndex end index (exclusive)
*/
public final class SubVector extends ParamQuery {
	
	public SubVector() { super(VECTOR_CLASS); }

    public static void registerSubVector(QueryFactory queryFactory) {
        queryFactory.defineRows("subVector", new ArgSpec[][] {
			{ FunctionArgs.PARAM_V, FunctionArgs.PARAM_FROM_INDEX },
			{ FunctionArgs.PARAM_V, FunctionArgs.PARAM_FROM_INDEX, FunctionArgs.PARAM_TO_INDEX }},
         	null, new SubVector());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		if (v == null) return null;
		int size = v.size();
		// Always a new vector, and v is left unchanged.
		Vector subv = new Vector();
		int fromIndex = evalIntArg(context, 1);
		// A fromIndex at or past size gives an empty vector, and a negative one is raised to 0.
		// toIndex is only capped at size, so toIndex <= fromIndex also gives empty. For example,
		// size 5, from -2, to 9 copies 0..4.
		if (fromIndex < size) {
			fromIndex = Math.max(fromIndex, 0);
			int toIndex = (argCount == 3) ? evalIntArg(context, 2) : size;
			toIndex = Math.min(toIndex, size);
			for (int ix = fromIndex; ix < toIndex; ix++) subv.add(v.get(ix));
		}
		return subv;
	}
}
