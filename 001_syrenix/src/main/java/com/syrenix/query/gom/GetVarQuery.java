/*
 * Exposes getVar, which returns a variable's value by name from a given scope or from the
 * generator context. registerNamed binds the argument shapes, which GetNumberVarQuery reuses under
 * its own name.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.ExpressionNode;

/** =========================================================================================
 ** This function returns the value of a variable by its name.
 ** =========================================================================================
 */
public final class GetVarQuery extends ExpressionNode {
	
	public static void register(FlexQueryRunner to) {
		registerNamed(to, "getVar", new GetVarQuery());
	}
	
	public static void registerNamed(FlexQueryRunner to, 
			String name, ExpressionNode gvq ) {
		// Three shapes: the name alone, or a scope followed by the name, where the scope is a GOM
		// context or a stock section. evaluate casts either kind of scope to VariableMap.
		to.bind(gvq, name, TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING }, new String[] { "name" });
		
		to.bind(gvq, name, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMContext.CLASS, STRING }, 
				new String[] { "scope", "name" });
		
		to.bind(gvq, name, TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMStockSection.CLASS, STRING }, 
				new String[] { "scope", "name" });
	}

	public Object evaluate(ExecutionContext options) throws SyreNixException {
		VariableMap vm;
		String name;
		
		if (argCount > 1) {
			vm = (VariableMap) args[0].evaluate(options);
			// A scope that evaluates to null falls back to the context, so the lookup still
			// succeeds against the context's variables.
			if (vm == null) {
				vm = ((GeneratorContextImpl) options.getContext());
			}
			name = (String) args[1].evaluate(options);
			
		} else {
			vm = ((GeneratorContextImpl) options.getContext());
			name = (String) args[0].evaluate(options);
		}
		
		// The value is returned as stored, with no type check.
		return vm.getVariable(name);
	}

}
