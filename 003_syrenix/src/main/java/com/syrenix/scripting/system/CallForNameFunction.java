/*
 * Provides callForName, which asks the generator context for a call handler by class name and runs
 * it with zero, one or an array of parameters. One instance backs all three signatures, so the
 * handler cache it holds is shared between them. Anything thrown by the handler comes back wrapped
 * in SyreNixException.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.FlexCallHandler;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

public final class CallForNameFunction extends FunctionBase {
	private static final String callForNameName = "callForName";

	public static void register(FunctionRegistry registry)
	{
		CallForNameFunction fn = new CallForNameFunction();
		registry.defineMethodWithDefault(fn, callForNameName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE},
				new String[] {"className"});
		registry.defineMethodWithDefault(fn, callForNameName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, OBJECT_TYPE},
				new String[] {"className", "param"});
		registry.defineMethodWithDefault(fn, callForNameName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, OBJECT_ARRAY_TYPE},
				new String[] {"className", "params"});
	}


	/**
	 * Handler from the last call; it is reused only while its runtime class name equals the
	 * requested name, otherwise the context is asked again.
	 */
	private FlexCallHandler cachedHandler = null;

	public CallForNameFunction() {
		super();
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext genCtx = (GeneratorContext) ctx.getContext();
		// Whitespace is trimmed first, so a name of only spaces counts as empty and is rejected.
		String className = evaluateString(ctx, 0).trim();
		if (className.length() == 0)
			throw new SyreNixException("Empty class name !");

		if (cachedHandler == null || !cachedHandler.getClass().getName().equals(className)) {
			cachedHandler = genCtx.getCallHandler(className);
		}

		Object[] params;
		if (argumentCount > 1) {
			Object p = arguments[1].evaluate(ctx);
			// An array argument is passed through as the whole parameter list; any other value,
			// null included, becomes a one-element array, e.g. "x" gives {"x"}.
			if (p instanceof Object[])
				params = (Object[]) p;
			else {
				params = new Object[1];
				params[0] = p;
			}
			com.syrenix.api.util.Disposable.disposeAll(params);
		}
		else
			params = ArrayUtil.EMPTY_ARRAY;

		Object result = null;
		try {
			result = cachedHandler.execCall(genCtx, params);
		}
		catch(Throwable e) {
			throw new SyreNixException(e);
		}
		return result;
	}
}
