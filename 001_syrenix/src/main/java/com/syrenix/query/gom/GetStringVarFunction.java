package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/**
 * Registration goes through GetVarQuery.registerNamed instead of direct addFunction calls.
 */
public final class GetStringVarFunction extends StringExpression {

	public static void registerGetStringVar(FlexQueryRunner runner) {
		GetVarQuery.registerNamed(runner, "getStringVar", new GetStringVarFunction());
	}
	
	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		String name;
		VariableMap varMap;
		if (argCount > 1) {
			varMap = (VariableMap)arguments[0].evaluate(qCompiler);
			// A null variable map falls back to the global variables.
			if (varMap == null) {
				GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
				varMap = context.getGlobals();
			}
			name = (String)arguments[1].evaluate(qCompiler);
		} else {
			GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
			varMap = context.getGlobals();
			name = (String)arguments[0].evaluate(qCompiler);
		}
		Object value = varMap.getVariable(name);
		// A missing variable gives an empty string. Any other value is converted with toString, so
		// a Double 2.0 gives "2.0".
		return (value == null ? StringUtils.EMPTY: value.toString());
	}
}
