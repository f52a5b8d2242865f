/*
 * Registers a one-argument cloneVector function whose evaluation returns a copy of the Vector it
 * is given, leaving the argument itself untouched; a null argument yields null rather than an
 * exception.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

/**
 * Implements cloneVector function. cloneVector(v) - clones the
 * vector.
 * 
 */
public final class VectorClone extends FunctionBase {

	public VectorClone() {
		super(VECTOR_TYPE);
	}

	public static void register(FunctionRegistry reg) {
		Class<?>vargs[] = { VECTOR_TYPE };
		String wargs[] = { "v" };
		// cloneVector(v)
			reg.defineMethodWithDefault(new VectorClone(), "cloneVector", null, vargs, wargs);
	}

	/**
	 * Evaluates VectorClone function. See the class description.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// v
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		// Vector.clone copies the element array but not the elements, so the copy and the original
		// share the same element objects.
		return vt != null ? vt.clone() : null;
	}
}
