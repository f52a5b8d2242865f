package com.syrenix.functions.vector;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

public final class VectorSize extends ObjectFunctionBase {

	public static void register(FunctionRegistry reg) {
		// size(v)
		Class<?>with[] = { vectorClass };
		String wargs[] = { "v" };
		VectorSize sb = new VectorSize();
		reg.defineMethodWithDefault(sb, "size", null, with, wargs);
	}

	public Object evaluate(EvaluationContext ctx) throws SyrenixException {
		Vector<?> vt = (Vector<?>) arguments[0].evaluate(ctx);
		// A null Vector counts as size 0 rather than raising an error, unlike the other vector
		// functions.
		return ArrayUtil.boxInt(vt != null ? vt.size() : 0);
	}
}
