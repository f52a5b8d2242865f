package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * <pre><code>Vector Vector(Object... elements);</code></pre>
 *
 * Returns a vector of the arguments.
 * If an argument is an enumeration or an iterator, its elements are added to the result vector instead.
 *
 * @param elements The elements of the vector
 */
public final class VectorBuilder extends ParamQuery {

	public VectorBuilder() { super(VECTOR_CLASS); }

    public static void registerVectorBuilder(QueryFactory queryFactory) {
        queryFactory.define("Vector", (ArgSpec[]) null, 4, (Class[]) null, (ParamQuery) new VectorBuilder());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		// Evaluate all arguments
		Object[] elements = evalArgs(context);
		int size = elements.length;
		// Presizes only for more than 10 arguments; smaller calls use the default capacity.
		Vector v = (size > 10) ? new Vector(size) : new Vector();
		for (int ix = 0; ix < size; ix++) {
			Object arg = elements[ix];
			// Disposable is tested first, so a Disposable enumeration is not expanded. Disposable
			// arguments and arrays are added as single elements, and arrays are never flattened.
			if (arg instanceof Disposable) {
				((Disposable) arg).dispose();
			}
			else if (arg instanceof Object[]) {
				Disposable.disposeAll((Object[]) arg);
			}
			else if (arg instanceof Enumeration) {
				Enumeration en = (Enumeration) arg;
				while (en.hasMoreElements()) {
					Object o = en.nextElement();
					// Each enumerated element is passed to Disposable.dispose before being added.
					Disposable.dispose(o);
					v.add(o);
				}
				continue;
			}
			else if (arg instanceof Iterator) {
				// Iterator elements are added without the dispose call that enumeration elements
				// get.
				Iterator it = (Iterator) arg;
				while (it.hasNext()) v.add(it.next());
				continue;
			}
			v.add(arg);
		}
		return v;
	}
}
