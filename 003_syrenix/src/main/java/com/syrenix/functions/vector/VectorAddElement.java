package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;

import java.util.Vector;

/**
 * Implements function addElement. <BR>
 * The function adds the second argument (Object) to the Vector passed as the
 * first argument. Optionally, the third argument may specify where to insert
 * the object into the Vector.
 *
 */
public final class VectorAddElement extends FunctionBase {
	private static final String addElementName = "addElement";

	public VectorAddElement() {
		super(VECTOR_TYPE);
	}

	public static void register(FunctionRegistry reg) {
		VectorAddElement ab = new VectorAddElement();

		// addElement(v, element)
		String aa[] = { "v", "element" };
		Class<?>ww[] = { VECTOR_TYPE, OBJECT_TYPE };
		reg.defineMethodWithDefault(ab, addElementName, null, ww, aa);

		// addElement with an index
		aa = new String[] { "v", "element", "index" };
		ww = new Class<?>[] { VECTOR_TYPE, OBJECT_TYPE, INTEGER_TYPE };
		reg.defineMethodWithDefault(ab, addElementName, null, ww, aa);
	}

	/**
	 * Evaluates VectorAddElement function. See the class description.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<Object> vt = (Vector<Object>) arguments[0].evaluate(ctx);
		if (vt == null) {
			throw new SyreNixException("Null Vector object !");
		}
		Object elem = arguments[1].evaluate(ctx);
		// The check runs before the Vector is touched, so if it throws, v stays as it was.
		Disposable.dispose(elem); // check the element
		// index is clamped into 0..size, so insertion never goes out of bounds. With size 3, index
		// -2 inserts at 0 and index 7 appends at 3.
		if (argumentCount > 2) { // add using the index
			int index = evaluateInt(ctx, 2);
			if (index < 0) {
				index = 0;
			} else if (index > vt.size()) {
				index = vt.size();
			}
			vt.add(index, elem); // insert at index
		} else {
			vt.add(elem); // add to end
		}
		// The argument Vector itself is modified and returned, not a copy.
		return vt;
	}
}
