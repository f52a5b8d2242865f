/*
 * Implements getNumberVar, which fetches a variable from a scope or the global map in the same way
 * as getVar but insists that the value is a Number.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.StringUtils;

public final class GetNumberVarFunction extends NumberQuery {
	
	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "getNumberVar", new GetNumberVarFunction());
	}

	/**
	 * Returns the stored Number object as is, without conversion, so an Integer 7 stays Integer 7;
	 * null or any other type, such as the string "7", throws with the variable's name in the
	 * message.
	 */
	@Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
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

		if (value instanceof Number)
			return value;
		
		throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class", name, "Number"));
	}
}
