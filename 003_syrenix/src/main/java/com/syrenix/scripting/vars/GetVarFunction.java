/*
 * Implements getVar and supplies registerVarFunctions, the shared signature set that checkVar,
 * getElementVar and getNumberVar also register through. Each of their evaluate methods picks the
 * variable map the same way: with one argument it uses the generator's globals, with two it casts
 * the scope value to VariableMap and falls back to globals on null.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.generator.VariableMap;

public final class GetVarFunction extends FunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		registerVarFunctions(registry, "getVar", new GetVarFunction());
	}

	/**
	 * Defines three overloads under fnName for the given instance: (name), (GOMContext scope,
	 * name) and (GOMStockSection scope, name).
	 */
	public static void registerVarFunctions(FunctionRegistry registry, String fnName, FunctionBase fn) {
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE},
				new String[] {"name"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMContext.CLASS, STRING_TYPE},
				new String[] {"scope", "name"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMStockSection.CLASS, STRING_TYPE},
				new String[] {"scope", "name"});
	}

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
		// Returns whatever getVariable gives, with no type check.
		return varMap.getVariable(name);
	}
}
