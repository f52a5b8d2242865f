/*
 * Returns the elements stored under one key in a named element map, and builds that map when the
 * context has none for the id. When no map is found, it creates one for the id from an enumeration
 * of elements and a key expression, filled by addKeyed. Calls that do find a map skip both of
 * those arguments.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

final public class FindElementsByKeyFunction extends ExpressionNode {
	
	private static final String functionName = "findElementsByKey";
	
	/**
	 * Constructor.
	 */
	public FindElementsByKeyFunction()
	{
		// Declares an enumeration as the result type of this function.
		super(ENUMERATION_CLASS);
	}

	public static void register(FlexQueryRunner runner)
	{
		FindElementsByKeyFunction func = new FindElementsByKeyFunction();
		
		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] 
				{ OBJECT_CLASS, ENUMERATION_CLASS, STRING_CLASS, OBJECT_CLASS }, 
			new String[] 
				{ "elementMapId", "elementEnum", "keysExpr", "key" },
			1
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
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();

		Object mapId = arguments[0].evaluate(compiler);
		// The key is evaluated on every call, unlike the enumeration and key expression.
		Object key = arguments[3].evaluate(compiler);
		
		ElementMap elementMap = context.getElementMap(mapId);
		if (elementMap == null) 
		{
			// These are evaluated only when the map is missing, so they cost nothing once the map
			// exists.
			Enumeration enumeration = (Enumeration) arguments[1].evaluate(compiler);
			String keysExpr = (String) arguments[2].evaluate(compiler);
			
			elementMap = context.createElementMap(mapId);
			
			elementMap.addKeyed(context, enumeration, keysExpr);
		}

		return elementMap.getElements(key);
	}
	
} // End of class.
