/*
 * Implements setVar, which stores a value under a name in a scope's variable map or in the
 * generator's globals and returns the stored value, so the call also works as an expression
 * yielding that value.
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

public final class SetVarFunction extends FunctionBase {
	private static final String setVarName = "setVar";

	public static void register(FunctionRegistry registry)
	{
		// One instance backs all three signatures; evaluate tells them apart only by argument
		// count.
		SetVarFunction fn = new SetVarFunction(); 
		registry.defineMethodWithDefault(fn, "setVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, OBJECT_TYPE},
				new String[] {"name", "value"});
		registry.defineMethodWithDefault(fn, "setVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMContext.CLASS, STRING_TYPE, OBJECT_TYPE},
				new String[] {"scope", "name", "value"});
		registry.defineMethodWithDefault(fn, "setVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMStockSection.CLASS, STRING_TYPE, OBJECT_TYPE},
				new String[] {"scope", "name", "value"});
	}

	// setVar(name, value) or setVar(scope, name, value);
	// without a scope, or with a null one, the generator's variable map is used

	public SetVarFunction() {
		super();
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		Object value;
		// Three arguments mean scope, name and value; two mean name and value in the global map.
		// The value is evaluated after the map and the name.
		if (argumentCount > 2) {
			varMap = (VariableMap) arguments[0].evaluate(ctx);
			if (varMap == null)
				varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[1].evaluate(ctx);
			value = arguments[2].evaluate(ctx);
		}
		else {
			varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[0].evaluate(ctx);
			value = arguments[1].evaluate(ctx);
		}
		// Any value, null included, is handed to putVariable unchanged, with no type check.
		varMap.putVariable(name, value);
		return value;
	}
}
