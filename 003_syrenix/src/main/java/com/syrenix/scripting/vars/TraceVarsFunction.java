/*
 * Reports variables whose names start with an optional prefix, taken from a scope or from the
 * generator's globals. It uses the six overloads from RemoveVarsFunction.registerScoped and
 * returns traceVariables's result for the chosen map.
 */
package com.syrenix.scripting.vars;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.VariableMap;

public final class TraceVarsFunction extends KeyedFunctionBase {
	
	public static void register(FunctionRegistry registry)
	{
		RemoveVarsFunction.registerScoped(registry, "traceVars", new TraceVarsFunction());
	}

	/**
	 * Arguments are read exactly as in RemoveVarsFunction, since both are registered through
	 * registerScoped; traceVariables's result is returned unchanged.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		VariableMap varMap = null;
		String namePrefix = null;
		if (argumentCount > 0) {
			// The declared result type decides: a STRING_TYPE first argument is the prefix, and
			// any other type is a scope.
			if (arguments[0].getResultType() == STRING_TYPE)
				namePrefix = (String) arguments[0].evaluate(ctx);
			else {
				varMap = (VariableMap) arguments[0].evaluate(ctx);
				if (argumentCount > 1) {
					namePrefix = (String) arguments[1].evaluate(ctx);
				}
			}			
		}
		// This covers both the no-scope overloads and a scope expression that evaluated to null.
		if (varMap == null)
			varMap = ((GeneratorContext)ctx.getContext()).getGlobals();
		// namePrefix is still null when no prefix overload was used.
		return varMap.traceVariables(namePrefix);
	}
}
