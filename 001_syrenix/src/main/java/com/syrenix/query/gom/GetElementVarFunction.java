package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.generator.AbstractElementGenerator;

/**
 * Query function getElementVar. It reads a variable from a variable map, or from the globals, and
 * returns the value as an element.
 */
final public class GetElementVarFunction extends AbstractElementGenerator {
	
	public static void register(FlexQueryRunner runner)
	{
		GetVarQuery.registerNamed(
			runner, "getElementVar", new GetElementVarFunction()
		);
	}
	
	/**
	 * Evaluate query.
	 * 
	 * @param compiler query compiler. 
	 * @return query result. 
	 * @throws SyreNixException if function returns error.
	 */
	public Object evaluate(ExecutionContext compiler) throws SyreNixException
	{
		VariableMap varMap;
		String varName;
	
		// With two parameters the first one is the map. A null map falls back to global scope.
		if (argumentCount > 1)
		{
			varMap = (VariableMap) arguments[0].evaluate(compiler);
			if (varMap == null)
			{
				// Assume global scope.
				varMap = ((GeneratorContextImpl) compiler.getContext()).getGlobals();
			}
	
			varName = (String) arguments[1].evaluate(compiler);
		}
		else
		{
			varMap = ((GeneratorContextImpl) compiler.getContext()).getGlobals();
			varName = (String) arguments[0].evaluate(compiler);
		}
		
		Object result = varMap.getVariable(varName);
		
		GOMElementImpl elem = null;
		// An element is returned as is, and a DSM element is wrapped through the context. A null
		// value yields null. Any other value is an error.
		if (result instanceof GOMElementImpl)
			elem = (GOMElementImpl) result;
		else if (result instanceof DSMElement)
			elem = (GOMElementImpl) ((GeneratorContextImpl) compiler.getContext()).createElement(
					(DSMElement) result
			);
		
		else if (result != null)
			throw new SyreNixException(StringUtils.format(
					"Value of variable '%1%' is not an element!", 
					varName
			));
		
		return elem;
	}
	
} // End of class.
