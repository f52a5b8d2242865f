/*
 * Reads a variable either from the generator's global VariableMap or from a given scope, and
 * returns it as an integer. It is registered through GetVarFunction.registerVarFunctions, which
 * declares a name-only form and scope-plus-name forms, so evaluate picks the form by argument
 * count.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class GetIntVarFunction extends ObjectFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "getIntVar", new GetIntVarFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		// Two arguments mean the scope comes first; a null scope falls back to the globals, as in
		// GetVarFunction.
		if (argumentCount > 1) {
			varMap = (VariableMap) arguments[0].evaluate(ctx);
			if (varMap == null)
				varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[1].evaluate(ctx);
		}
		else {
			// The one-argument form never consults a scope.
			varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[0].evaluate(ctx);
		}

		// Any Number is converted by ArrayUtil.toInteger. An unset, null or non-numeric value
		// throws rather than yielding null.
		Object value = varMap.getVariable(name);

		// The instanceof test is false for null, so a missing variable falls through to the
		// exception below.
		if (value instanceof Number)
			return ArrayUtil.toInteger(value);

		throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", name, "Number"));
	}
}
