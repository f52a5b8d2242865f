/*
 * Predefined Vector function: it collects all its evaluated arguments into a new vector.
 * Enumeration and Iterator arguments are flattened into their elements, and any other argument is
 * added as a single entry.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Implementation of the Vector predefined function
 */
public final class VectorFunction extends ExpressionNode {

	public VectorFunction() {
		super(VECTOR);
	}

	public static void register(FlexQueryRunner r) {
		r.bind(new VectorFunction(), "Vector", null,
				new Class[] { null }, null);
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		Object[] values = evalArgs(c);
		int count = values.length;
		// The vector is presized only for more than 10 arguments; smaller calls use the default
		// capacity.
		Vector v = (count > 10) ? new Vector(count) : new Vector();

		for (int i = 0; i < count; i++) {
			Object arg = values[i];
			// ArgumentNormalizer instances and Object arrays are first passed to the disposal
			// methods and are then added as one element each.
			if (arg instanceof ArgumentNormalizer) {
				((ArgumentNormalizer) arg).dispose(false);
			} else if (arg instanceof Object[]) {
				ArgumentNormalizer.disposeObjects((Object[]) arg);
			} else if (arg instanceof Enumeration) {
				// Enumerations and iterators are exhausted here, and only their elements are
				// stored, not the enumeration or iterator itself.
				Enumeration e = (Enumeration) arg;
				while (e.hasMoreElements()) {
					v.add(e.nextElement());
				}
				continue;
			} else if (arg instanceof Iterator) {
				Iterator it = (Iterator) arg;
				while (it.hasNext()) {
					v.add(it.next());
				}
				continue;
			}
			v.add(arg);
		}
		return v;
	}
}
