/*
 * Implements removeVars, which passes an optional name prefix to removeVariables on a scope's map
 * or on the global map and returns the count it reports as a boxed int. registerScoped declares
 * the accepted argument shapes.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.ArrayUtil;

public final class RemoveVarsFunction extends ObjectFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		registerScoped(registry, "removeVars", new RemoveVarsFunction());
	}

	/**
	 * Registers six forms: no arguments, a scope of either type, a prefix alone, and either scope
	 * type with a prefix; the null class and name arrays define the zero-argument form.
	 */
	public static void registerScoped(FunctionRegistry registry, String fnName, FunctionBase fn) {
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES, null, null);
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMContext.CLASS},
				new String[] {"scope"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMStockSection.CLASS},
				new String[] {"scope"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE},
				new String[] {"namePrefix"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMContext.CLASS, STRING_TYPE},
				new String[] {"scope", "namePrefix"});
		registry.defineMethodWithDefault(fn, fnName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMStockSection.CLASS, STRING_TYPE},
				new String[] {"scope", "namePrefix"});
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap = null;
		String namePrefix = null;
		if (argumentCount > 0) {
			// A single argument is told apart by its declared result type: a string expression is
			// the prefix, anything else is taken as the scope.
			if (arguments[0].getResultType() == STRING_TYPE)
				namePrefix = (String) arguments[0].evaluate(ctx);
			else {
				varMap = (VariableMap) arguments[0].evaluate(ctx);
				// With a scope first, a second argument, if present, is the prefix.
				if (argumentCount > 1) {
					namePrefix = (String) arguments[1].evaluate(ctx);
				}
			}			
		}
		// Covers both the case where no scope was given and a scope that evaluated to null; the
		// prefix stays null when none was passed.
		if (varMap == null)
			varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
		return ArrayUtil.boxInt(varMap.removeVariables(namePrefix));
	}
}
