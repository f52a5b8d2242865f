/*
 * Exposes traceVars, which returns a text description of variables taken from a given map or from
 * the generator context.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.StringExpression;

/** =========================================================================================
 ** This function returns a trace of variable values.
 ** =========================================================================================
 */
public final class TraceVarsQuery extends StringExpression {
	
	public static void register(FlexQueryRunner to) {
		// Uses the argument shapes that RemoveVars.registerRemoval binds, under the traceVars
		// name.
		RemoveVars.registerRemoval(to, "traceVars", new TraceVarsQuery());
	}
	
	public Object evaluate(ExecutionContext options) 
			throws SyreNixException {
		VariableMap varMap = null;
		String names = null;
		
		// A STRING first argument holds the names; otherwise it is the map, optionally followed by
		// names. With no arguments, names stays null and the context's variables are described.
		if (argCount > 0) {
			if (args[0].getResultType() == STRING) {
				names = (String) args[0].evaluate(options);
				
			} else {
				varMap = (VariableMap) args[0].evaluate(options);
				if (argCount > 1) {
					names = (String) args[1].evaluate(options);
				}
			}
		}
		
		if (varMap == null) {
			varMap = ((GeneratorContextImpl) options.getContext());
		}
		
		return varMap.describeVariables(names);
	}

}
