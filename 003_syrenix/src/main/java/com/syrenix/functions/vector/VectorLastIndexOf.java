/*
 * Registers lastIndexOf with two or three arguments; the three-argument form searches backwards
 * starting at fromIndex, and the result is boxed as an integer.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * Returns the last index of obj in v, searching backwards, or -1 when absent. A null Vector raises
 * SyreNixException instead of returning -1.
 */
public final class VectorLastIndexOf extends ObjectFunctionBase {
	private static final String lastIndexOfName = "lastIndexOf";

	public static void register(FunctionRegistry reg) {
		VectorLastIndexOf vb = new VectorLastIndexOf();
		Class<?>with[] = { VECTOR_TYPE, OBJECT_TYPE };
		String wargs[] = { "v", "obj" };
		reg.defineMethodWithDefault(vb, lastIndexOfName, null, with, wargs);
		Class<?> ww[] = { VECTOR_TYPE, OBJECT_TYPE, INTEGER_TYPE };
		String aa[] = { "v", "obj", "fromIndex" };
		reg.defineMethodWithDefault(vb, lastIndexOfName, null, ww, aa);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		int i = -1;
		if (vt != null) {
			Object o = arguments[1].evaluate(ctx);
			if (argumentCount == 3)
				// fromIndex exists
				i = vt.lastIndexOf(o, Math.min(vt.size() - 1, Math.max(0, evaluateInt(ctx, 2))));
			else
				i = vt.lastIndexOf(o);
		} else {
			throw new SyreNixException("Null Vector object !");
		}
		return ArrayUtil.boxInt(i);
	}
}
