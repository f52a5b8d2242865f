/*
 * Registers reverseVector(v), which passes the Vector to ArrayUtil.reverse and returns that same
 * Vector object rather than a copy.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * Implements reverseVector function. Reverses a Vector
 * 
 */
public final class VectorReverse extends FunctionBase {

	public VectorReverse() {
		super(VECTOR_TYPE);
	}

	public static void register(FunctionRegistry ctx) {
		// reverseVector
		Class<?> a[] = { VECTOR_TYPE };
		String sa[] = { "v" };
		VectorReverse b = new VectorReverse();
		ctx.defineMethodWithDefault(b, "reverseVector", null, a, sa);
	}

	/**
	 * Evaluates VectorReverse function. See the class description.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// v
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		// A null argument is returned as null instead of raising SyreNixException.
		if (vt != null) {
			ArrayUtil.reverse(vt);
		}
		return vt;
	}
}
