/*
 * Implements getElementVar, reading a variable by name from a scope or the global map and
 * returning it as an ElementNode. An ElementNode passes through, a DSMElement is wrapped through
 * the generator context, a null value yields null, and anything else raises an error naming the
 * variable.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.StringUtils;

public final class GetElementVarFunction extends ElementMapFunctionBase {

	public static void register(FunctionRegistry registry)
	{
		GetVarFunction.registerVarFunctions(registry, "getElementVar", new GetElementVarFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap variableMap;
		String name;
		Object varValue;
		if (argumentCount > 1) {
			variableMap = (VariableMap) arguments[0].evaluate(ctx);
			// A scope expression that evaluates to null falls back to the global map rather than
			// failing.
			if (variableMap == null)
				variableMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[1].evaluate(ctx);
		}
		else {
			variableMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[0].evaluate(ctx);
		}

		ElementNode elem = null;

		varValue = variableMap.getVariable(name);
		if (varValue instanceof ElementNode)
			elem = (ElementNode) varValue;
		else if (varValue instanceof DSMElement)
			elem = (ElementNode) ((GeneratorContext)ctx.getContext()).createElement((DSMElement) varValue);
		else if (varValue != null) {
			throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not an element!", name));
		}

		return elem;
	};
}
