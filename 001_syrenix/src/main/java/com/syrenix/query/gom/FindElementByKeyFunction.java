/*
 * Provides the query function findElementByKey, which looks up elements in a named element map by
 * a single key, with an optional filter. register binds one instance under three signatures.
 * evaluate fetches the map from the generator context and evaluates the key, plus the filter only
 * when there are three arguments. It returns whatever ElementMap.getFiltered yields for them.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.generator.AbstractElementGenerator;

final public class FindElementByKeyFunction extends AbstractElementGenerator {
	
	private static final String functionName = "findElementByKey";
	
	public static void register(FlexQueryRunner runner)
	{
		FindElementByKeyFunction func = new FindElementByKeyFunction();
		
		// Both the map id and the key are typed as plain objects, so any value may serve as
		// either.
		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[]{ OBJECT_CLASS, OBJECT_CLASS }, 
			new String[] { "elementMapId", "key" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[]{ OBJECT_CLASS, OBJECT_CLASS, QUERY_CLASS }, 
			new String[] { "elementMapId", "key", "filterQuery" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[]{ OBJECT_CLASS, OBJECT_CLASS, QUERY_EXPR_CLASS }, 
			new String[] { "elementMapId", "key", "filterQuery" },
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

		ElementMap elementMap = 
				context.getElementMapOrFail(arguments[0].evaluate(compiler));

		// Evaluate search key.
		Object key = arguments[1].evaluate(compiler);
		
		// With two arguments, getFiltered is handed a null filter.
		FlexQuery filterQuery = 
				(argumentCount > 2)? 
				(FlexQuery) arguments[2].evaluate(compiler) : null;
		
		return elementMap.getFiltered(context, key, filterQuery);
	}
	
} // End of class.
