/*
 * Boolean query function that removes a variable from a variable map and returns the result of
 * removeVariable. It is registered through the same GetVarQuery.registerNamed helper as checkVar.
 * With two arguments the first selects the map, and a null map falls back to the context's
 * globals; with one argument the globals are used.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * "removeVar" query function
 * 
 * <p>
 * Syntax:<br>
 * Boolean <code>removeVar(String varName)</code><br>
 * From <code>globalVars</code> map<br>
 * Boolean <code>removeVar(VariableMap ctx, String varName)</code><br>
 * From <code>ctx</code> var map<br>
 * 
 * @see CheckVar#registerCheckVar
 */
public final class RemoveVar extends BooleanExpression {
	public RemoveVar() {
	}

	public static void registerRemoveVar(FlexQueryRunner queryRunner) {
		GetVarQuery.registerNamed(queryRunner, "removeVar", new RemoveVar());
	}

	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		VariableMap varMap;
		String varName;
		if (argumentCount > 1) {
			varMap = (VariableMap) arguments[0]
					.evaluate(compiler);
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
		// The boolean comes straight from removeVariable, and this function adds no check of its
		// own.
		boolean varRemoved = varMap.removeVariable(varName);
		return (varRemoved ? Boolean.TRUE : Boolean.FALSE);
	}
}
