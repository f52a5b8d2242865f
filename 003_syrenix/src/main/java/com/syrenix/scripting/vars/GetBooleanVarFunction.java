/*
 * Reads a template variable that must hold a Boolean, registered as getBooleanVar through
 * GetVarFunction.registerVarFunctions. It finds the variable in a given scope map or in the
 * generator's variable map, and returns the stored object itself.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.StringUtils;

public final class GetBooleanVarFunction extends BooleanFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "getBooleanVar", new GetBooleanVarFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		// Two arguments mean the first is a scope map and a null scope falls back to the
		// generator's variable map; with one argument it is the name.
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

		// Only an actual Boolean passes, so a string such as "true", a null value or an unset
		// variable all throw.
		if (value instanceof Boolean)
			return value;

		throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", name, "Boolean"));
	}
}
