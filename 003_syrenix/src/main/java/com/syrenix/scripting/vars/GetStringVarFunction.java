/*
 * Reads any template variable as display text, registered as getStringVar through
 * GetVarFunction.registerVarFunctions. It chooses the scope map the same way as the other typed
 * getters and passes the value it finds to TypeUtils for conversion.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;

public final class GetStringVarFunction extends KeyedFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "getStringVar", new GetStringVarFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		// The scope argument is evaluated before the name, and a null scope means the generator's
		// variable map.
		if (argumentCount > 1) {
			varMap = (VariableMap) arguments[0].evaluate(ctx);
			if (varMap == null)
				varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[1].evaluate(ctx);
		}
		else {
			varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[0].evaluate(ctx);
		}

		Object value = varMap.getVariable(name);

		// Unlike the other typed getters this never fails on type: any value, null included, is
		// turned into a display string by TypeUtils.
		return TypeUtils.toDisplayString(value);
	}
}
