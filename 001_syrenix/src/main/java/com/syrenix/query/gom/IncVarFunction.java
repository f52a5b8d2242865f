package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.NumberExpression;

/**
 * incVar adds a number to a numeric variable, stores the sum back into the same map and returns it
 * as a Double.
 */
public final class IncVarFunction extends NumberExpression {


	private static final String INC_VAR_NAME = "incVar";
	
	public static void registerIncVar(FlexQueryRunner runner) {
		IncVarFunction function = new IncVarFunction();
		runner.bind(
			function, INC_VAR_NAME, TemplateConstants.gomContextClasses, 
			new Class[] { 
				STRING_CLASS, NUMBER_CLASS 
			},
			new String[] {
				"name", "value"
			} 
		);
		runner.bind(
			function, INC_VAR_NAME, TemplateConstants.gomContextClasses, 
			new Class[] { 
				GOMContext.CLASS, STRING_CLASS, NUMBER_CLASS
			},
			new String[] {
				"scope", "name", "value"
			} 
		);
		runner.bind(
			function, INC_VAR_NAME, TemplateConstants.gomContextClasses, 
			new Class[] { 
				GOMStockSection.CLASS, STRING_CLASS, NUMBER_CLASS
			},
			new String[] {
				"scope", "name", "value"
			} 
		);
	}
	
	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		String name;
		VariableMap varMap;
		Number value;
		if (argCount > 2) {
			// Both registered scope types are treated as a VariableMap. A null scope falls back to
			// the global variables.
			varMap = (VariableMap)arguments[0].evaluate(qCompiler);
			if (varMap == null) {
				GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
				varMap = context.getGlobals();
			}
			name = (String)arguments[1].evaluate(qCompiler);
			value = (Number)arguments[2].evaluate(qCompiler);
		} else {
			GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
			varMap = context.getGlobals();
			name = (String)arguments[0].evaluate(qCompiler);
			value = (Number)arguments[1].evaluate(qCompiler);
		}
		Object oValue = varMap.getVariable(name);
		// The variable must already hold a Number. A missing variable reads as null and also
		// throws, so it must be set before the first incVar.
		if (!(oValue instanceof Number)) {
			throw new SyreNixException(
				StringUtils.format(
					"Value of variable '%1%' is not instance of '%2%' class", 
					name, "Number"
				)						
			);   
		}
		Number oNumValue = (Number)oValue;
		// The sum is computed in double. An integer 3 incremented by 2 is stored as 5.0, and long
		// values above 2^53 can lose precision.
		Double ret = new Double(oNumValue.doubleValue() + value.doubleValue());   
		varMap.putVariable(name, ret);
		return (ret);
	}
}
