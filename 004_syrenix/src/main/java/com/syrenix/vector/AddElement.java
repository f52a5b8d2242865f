package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * <pre><code>Vector addElement(Vector v, Object object, [int index]);</code></pre>
 *
 * Adds the object to the vector v, either at the end or at the specified index
 * An index < 0 inserts the element at the start of the vector
 * An index > size inserts at the end of the vector (same as no index)
 *
 * @param v A vector object
 * @param object The object to add to the vector
 * @param index An optional index to insert the element
 */
public final class AddElement extends ParamQuery {

	public AddElement() { super(VECTOR_CLASS); }

	public static void registerAddElement(QueryFactory queryFactory) {
		queryFactory.defineRows("addElement",
		new ArgSpec[][] {
        	{ FunctionArgs.PARAM_V, FunctionArgs.PARAM_ELEMENT },
             { FunctionArgs.PARAM_V, FunctionArgs.PARAM_ELEMENT, FunctionArgs.PARAM_INDEX }},
        	null, new AddElement());
	}

	@Override
	public Object evaluate(ExecutionContext context)
			throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		if (v == null) throw new SyreNixException("Null Vector object !");
		Object val = args[1].evaluate(context);
		// The value is passed to Disposable.dispose before insertion, as GenerateVector does with
		// its query results.
		Disposable.dispose(val);
		if (argCount > 2) {
			int index = evalIntArg(context, 2);
			// The index is clamped into 0..size instead of throwing. For example, with size 3, -5
			// inserts at 0 and 9 appends at 3.
			if (index < 0) index = 0;
 			else if (index > v.size()) index = v.size();
			v.add(index, val);
		}
		else v.add(val);
		// v is changed in place and returned itself, so the result and the argument are the same
		// vector.
		return v;
	}
}
