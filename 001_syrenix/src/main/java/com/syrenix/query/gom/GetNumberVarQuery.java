/*
 * Exposes getNumberVar, which reads a variable the way getVar does but throws unless the value is
 * a number.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.NumberExpression;

/** =========================================================================================
 ** This function returns variable value if it is instance of Number.
 ** =========================================================================================
 */
public final class GetNumberVarQuery extends NumberExpression {
	
	public static void register(FlexQueryRunner to) {
		// Reuses getVar's three shapes, so an optional first argument gives the scope to read
		// from.
		GetVarQuery.registerNamed(to, "getNumberVar", new GetNumberVarQuery());
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		VariableMap vm;
		String name;
		
		if (argCount > 1) {
			vm = (VariableMap) args[0].evaluate(options);
			// A scope that evaluates to null falls back to the generator context's own variables.
			if (vm == null) {
				vm = ((GeneratorContextImpl) options.getContext());
			}
			name = (String) args[1].evaluate(options);
			
		} else {
			vm = ((GeneratorContextImpl) options.getContext());
			name = (String) args[0].evaluate(options);
		}
		
		Object value = vm.getVariable(name);
		// An unset or null variable also fails here. A number is returned as stored, without
		// conversion.
		if (!(value instanceof Number)) {
			throw new SyreNixException(StringUtils.format(
					"Value of variable '%1%' is not instance of '%2%' class", 
					name, "Number"));
		}
		
		return value;
	}

}
