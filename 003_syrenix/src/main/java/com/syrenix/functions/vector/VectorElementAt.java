/*
 * Registers elementAt(v, index), which reads one element by position; a null Vector is an error,
 * while an out-of-range index returns null instead of throwing.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class VectorElementAt extends FunctionBase {

	public static void register(FunctionRegistry reg) {
		// elementAt
		Class<?>with[] = { VECTOR_TYPE, INTEGER_TYPE };
		String wargs[] = { "v", "index" };
		VectorElementAt fb = new VectorElementAt();
		reg.defineMethodWithDefault(fb, "elementAt", null, with, wargs);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		if (vt == null) {
			throw new SyreNixException("Null Vector object !");
		}
		Object elem = null;
		int index = evaluateInt(ctx, 1);
		// The bounds test keeps Vector.get from throwing: for a Vector of size 3, indexes -1 and 3
		// both return null and index 2 returns the last element, so a null result can also mean a
		// stored null.
		if (index >= 0 && index < vt.size()) {
			elem = vt.get(index);
		}
		return elem;
	}
}
