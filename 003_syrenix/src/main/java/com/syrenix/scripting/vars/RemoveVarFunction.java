/*
 * Deletes one variable by name from a chosen scope or from the generator's global VariableMap, and
 * reports the outcome as a Boolean. It shares the name-only and scope-plus-name registrations of
 * GetVarFunction.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;

public final class RemoveVarFunction extends BooleanFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "removeVar", new RemoveVarFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		// A second argument means the first is the scope and the second the name.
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
		// The result is whatever removeVariable reports. The scope is chosen as in GetVarFunction,
		// with a null scope meaning the generator's map.
		boolean result = varMap.removeVariable(name);
		// The shared Boolean constants are returned, so no new Boolean object is created on each
		// call.
		return result ? Boolean.TRUE : Boolean.FALSE;
	}
}
