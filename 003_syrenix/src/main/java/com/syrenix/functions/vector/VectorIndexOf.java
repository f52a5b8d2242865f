/*
 * Registers indexOf with two or three arguments and returns the position of the first element
 * equal to obj as a boxed integer, searching from fromIndex when it is given.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * Returns the first index of obj in v, or -1 when absent. A null Vector raises SyreNixException.
 */
public final class VectorIndexOf extends ObjectFunctionBase {
	private static final String indexOfName = "indexOf";

	public static void register(FunctionRegistry reg) {
		VectorIndexOf vb = new VectorIndexOf();
		Class<?>with[] = { VECTOR_TYPE, OBJECT_TYPE };
		String wargs[] = { "v", "obj" };
		reg.defineMethodWithDefault(vb, indexOfName, null, with, wargs);

		Class<?>ww[] = { VECTOR_TYPE, OBJECT_TYPE, INTEGER_TYPE };
		String aa[] = { "v", "obj", "fromIndex" };
		reg.defineMethodWithDefault(vb, indexOfName, null, ww, aa);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		int i = -1;
		if (vt != null) {
			Object o = arguments[1].evaluate(ctx);
			if (argumentCount == 3)
				// fromIndex exists
				i = vt.indexOf(o, Math.max(0, evaluateInt(ctx, 2)));
			else
				i = vt.indexOf(o);
		} else {
			throw new SyreNixException("Null Vector object !");
		}
		return ArrayUtil.boxInt(i);
	}
}
