package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.BooleanExpression;

/**
 * Query function getBooleanVar. It reads a variable from a given map or from the globals, and the
 * value must be a Boolean.
 */
final public class GetBooleanVarFunction extends BooleanExpression {
	
	public static void register(FlexQueryRunner runner)
	{
		GetVarQuery.registerNamed(
			runner, "getBooleanVar", new GetBooleanVarFunction()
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
		
		Object var = varMap.getVariable(varName);
		// A null or non-Boolean value is an error, never treated as false.
		if (!(var instanceof Boolean))
		{
			throw new SyreNixException(StringUtils.format(
					"Value of variable '%1%' is not instance of '%2%' class", 
					varName, "Boolean"
			));
		}
		
		return var;	
	}
	
} // End of class.
