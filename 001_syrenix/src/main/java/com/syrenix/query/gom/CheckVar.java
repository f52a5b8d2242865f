/*
 * Boolean query function that reports whether a variable name is defined in a variable map. It is
 * registered through GetVarQuery.registerNamed. evaluate chooses the map by argument count: with
 * two arguments the first one names the map, and it falls back to the context's globals when it
 * evaluates to null; with one argument the globals are used directly.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * "checkVar" query function
 * 
 * <p>
 * Syntax:<br>
 * Boolean <code>checkVar(String varName)</code><br>
 * From <code>globalVars</code> map<br>
 * Boolean <code>checkVar(VariableMap ctx, String varName)</code><br>
 * From <code>ctx</code> var map<br>
 * 
 * @see RemoveVar#registerRemoveVar
 */
public final class CheckVar extends BooleanExpression {
	public CheckVar() {
	}

	public static void registerCheckVar(FlexQueryRunner queryRunner) {
		GetVarQuery.registerNamed(queryRunner, "checkVar", new CheckVar());
	}

	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		VariableMap varMap;
		String varName;
		if (argumentCount > 1) {
			varMap = (VariableMap) arguments[0]
					.evaluate(compiler);
			// A null map argument is not an error, so the two-argument form then behaves like the
			// one-argument form.
			if (varMap == null) {
				GeneratorContextImpl context = (GeneratorContextImpl) compiler
						.getContext();
				varMap = context.getGlobals();
			}
			varName = (String) arguments[1].evaluate(compiler);
		} else {
			GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
			varMap = context.getGlobals();
			varName = (String) arguments[0].evaluate(compiler);
		}
		boolean varFound = varMap.hasVariable(varName);
		return (varFound ? Boolean.TRUE : Boolean.FALSE);
	}
}
