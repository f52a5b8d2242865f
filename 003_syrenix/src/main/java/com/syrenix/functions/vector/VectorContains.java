/*
 * Registers a two-argument contains function that tests whether a Vector holds a given element and
 * answers with a Boolean; a null Vector raises SyreNixException instead of answering false.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.Vector;

public final class VectorContains extends BooleanFunctionBase {
	private static final String containsName = "contains";

	/**
	 * @see VectorContains#evaluate(ExecutionContext)
	 */
	public static void register(FunctionRegistry reg) {
		Class<?>with[] = { VECTOR_TYPE, OBJECT_TYPE };
		String wargs[] = { "v", "elem" };
		VectorContains fb = new VectorContains();
		reg.defineMethodWithDefault(fb, containsName, null, with, wargs);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		if (vt == null) {
			throw new SyreNixException("Null Vector object !");
		}
		// indexOf compares with equals and also matches null elements, so contains(v, null) is
		// true when v holds a null.
		boolean found = vt.indexOf(arguments[1].evaluate(ctx)) >= 0;
		return found ? Boolean.TRUE : Boolean.FALSE;
	}
}
