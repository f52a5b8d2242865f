package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>boolean contains(Vector v, Object element);</code></pre>
 * 
 * Tells if the vector contains the specified element (comparing the elements with equals()).
 * 
 * @param v The vector object
 * @param element The element to be tested
 */
public final class ContainsElement extends BoolQuery {

	public static void registerContainsElement(QueryFactory queryFactory) {
        queryFactory.defineDefault("contains", 
        	new ArgSpec[] { FunctionArgs.PARAM_V, FunctionArgs.PARAM_ELEM },
            	null, new ContainsElement());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		// The null check comes before the element argument is evaluated, so for a null vector that
		// argument is never evaluated.
		if (v == null) throw new SyreNixException("Null Vector object !");
		Object elt = args[1].evaluate(context);
		// Vector.contains compares with equals(), and a null element matches a stored null.
		return v.contains(elt) ? Boolean.TRUE : Boolean.FALSE;
	}
}
