/*
 * Query function addElement: it inserts a value into a vector, either at the end or at a given
 * index, and returns the same vector.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

public final class AddElementFunction extends ExpressionNode {
	private static final String functionName = "addElement";

	public AddElementFunction() {
		super(VECTOR);
	}

	public static void register(FlexQueryRunner r) {
		AddElementFunction f = new AddElementFunction();
		// Two overloads are registered on one instance: (vector, element) appends, and (vector,
		// element, index) inserts.
		r.bind(f, functionName, null, new Class[] { VECTOR, OBJECT },
				new String[] { "v", "element" });
		r.bind(f, functionName, null, new Class[] { VECTOR, OBJECT, INT },
				new String[] { "v", "element", "index" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(c);
		if (v == null) {
			throw new SyreNixException("Null Vector object !");
		}

		Object element = args[1].evaluate(c);
		// The element goes through ArgumentNormalizer.disposeObject before it is stored.
		ArgumentNormalizer.disposeObject(element);

		if (argCount > 2) {
			int index = evaluateInt(c, 2);
			// The index is clamped to the range 0 to size. With three elements, index 7 appends at
			// position 3 and index -2 inserts at the front.
			if (index < 0) {
				index = 0;
			} else if (index > v.size()) {
				index = v.size();
			}
			v.add(index, element);
		} else {
			v.add(element);
		}
		return v;
	}
}
