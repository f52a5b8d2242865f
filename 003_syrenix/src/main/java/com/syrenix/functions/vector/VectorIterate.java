/*
 * Registers iterate(v, stepVar, stepQuery), which walks a Vector from first to last, storing each
 * element into the step variable and then evaluating the step query, and returns the number of
 * elements visited as a boxed integer.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

public final class VectorIterate extends ObjectFunctionBase {

	public static void register(FunctionRegistry reg) {
		// iterate
		Class<?> iter[] = { VECTOR_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE };
		String iterArgs[] = { "v", "stepVar", "stepQuery" };
		VectorIterate ib = new VectorIterate();
		reg.defineMethodWithDefault(ib, "iterate", null, iter, iterArgs);
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		FlexVar var = (FlexVar) arguments[1].evaluate(ctx);
		FlexQuery step = (FlexQuery) arguments[2].evaluate(ctx);

		int times = 0;
		// The size is captured once before the loop, so times equals the size v had when iteration
		// began; a null step variable or query just skips that part of each pass.
		for (int i = 0, size = vt.size(); i < size; i++) {
			times++;
			if (var != null) {
				var.setValue(vt.get(i));
			}
			if (step != null) {
				ctx.evaluateQuery(step);
			}
		} // main loop
		return ArrayUtil.boxInt(times);
	}
}
