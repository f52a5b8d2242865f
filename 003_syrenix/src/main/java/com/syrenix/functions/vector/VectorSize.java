/*
 * Registers size(v), which returns the number of elements of a Vector as a boxed integer.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

public final class VectorSize extends ObjectFunctionBase {

	public static void register(FunctionRegistry reg) {
		// size(v)
		Class<?>with[] = { VECTOR_TYPE };
		String wargs[] = { "v" };
		VectorSize sb = new VectorSize();
		reg.defineMethodWithDefault(sb, "size", null, with, wargs);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		// A null Vector counts as size 0, so the result cannot tell an absent Vector from an empty
		// one.
		return ArrayUtil.boxInt(vt != null ? vt.size() : 0);
	}
}
