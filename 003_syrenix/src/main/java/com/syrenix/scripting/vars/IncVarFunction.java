/*
 * Implements incVar, which adds a number to an existing numeric variable, writes the sum back into
 * the same map and returns it. The map is chosen as in the other variable functions, but the
 * branch tests for three arguments rather than two because the increment comes last.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.generator.VariableMap;
import com.syrenix.ui.StringUtils;

public final class IncVarFunction extends NumberQuery {
	private static final String incVarName = "incVar";

	// incVar(name, value) or incVar(scope, name, value);
	// without a scope, or with a null one, the generator's variable map is used

	public static void register(FunctionRegistry registry)
	{
		IncVarFunction fn =  new IncVarFunction(); 
		registry.defineMethodWithDefault(fn, "incVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, NUMBER_TYPE},
				new String[] {"name", "value"});
		registry.defineMethodWithDefault(fn, "incVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMContext.CLASS, STRING_TYPE, NUMBER_TYPE},
				new String[] {"scope", "name", "value"});
		registry.defineMethodWithDefault(fn, "incVar", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {GOMStockSection.CLASS, STRING_TYPE, NUMBER_TYPE},
				new String[] {"scope", "name", "value"});
	}

	public IncVarFunction() {
		super();
	}

	@Override
    public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap;
		String name;
		Number incValue;
		// Three arguments mean scope, name and increment; two mean name and increment in the
		// global map.
		if (argumentCount > 2) {
			varMap = (VariableMap) arguments[0].evaluate(ctx);
			if (varMap == null)
				varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
			name = (String) arguments[1].evaluate(ctx);
			incValue = (Number) arguments[2].evaluate(ctx);
		}
		else {
			varMap =((GeneratorContext) ctx.getContext()).getGlobals();
			name = (String) arguments[0].evaluate(ctx);
			incValue = (Number) arguments[1].evaluate(ctx);
		}

		Object value = varMap.getVariable(name);
		// A null or non-Number value throws, so the variable has to hold a number, for example one
		// stored with setVar, before it can be incremented.
		if (!(value instanceof Number))
			throw new SyreNixException(StringUtils.format("Value of variable '%1%' is not instance of '%2%' class",name,"Number"));

		// The sum is always stored as a Double, whatever the original types: Integer 3 plus
		// Integer 2 becomes 5.0, and later reads of the variable see a Double.
		value = new Double(((Number)value).doubleValue() + incValue.doubleValue());
		varMap.putVariable(name, value);
		return value;
	}

}
