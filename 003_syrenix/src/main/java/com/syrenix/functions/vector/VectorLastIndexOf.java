package com.syrenix.functions.vector;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * Returns the last index of obj in v, searching backwards, or -1 when absent. A null Vector raises
 * SyrenixException instead of returning -1.
 */
public final class VectorLastIndexOf extends ObjectFunctionBase {
	private static final String lastIndexOfName = "lastIndexOf";

	/**
	 * Both overloads share one instance; evaluate tells them apart by argCount.
	 */
	public static void register(FunctionRegistry reg) {
		VectorLastIndexOf vb = new VectorLastIndexOf();
		Class<?>with[] = { vectorClass, objectClass };
		String wargs[] = { "v", "obj" };
		reg.defineMethodWithDefault(vb, lastIndexOfName, null, with, wargs);
		Class<?> ww[] = { vectorClass, objectClass, intClass };
		String aa[] = { "v", "obj", "fromIndex" };
		reg.defineMethodWithDefault(vb, lastIndexOfName, null, ww, aa);
	}

	public Object evaluate(EvaluationContext ctx) throws SyrenixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		int i = -1;
		if (vt != null) {
			Object o = arguments[1].evaluate(ctx);
			// A negative fromIndex is raised to 0, so only element 0 is then checked.
			if (argumentCount == 3)
				// fromIndex exists
				i = vt.lastIndexOf(o, Math.max(0, intArg(ctx, 2)));
			else
				i = vt.lastIndexOf(o);
		} else {
			throw new SyrenixException("Null Vector object !");
		}
		return ArrayUtil.boxInt(i);
	}
}
