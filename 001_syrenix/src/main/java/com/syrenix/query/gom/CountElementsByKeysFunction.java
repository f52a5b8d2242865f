/*
 * Provides the query function countElementsByKeys, which counts the elements of a named element
 * map that match an array of keys, with an optional filter. register binds one instance under
 * three signatures: map id and keys alone, or with a filter given as a query or as a query
 * expression. evaluate looks the map up through the generator context. It then evaluates the keys
 * and, only when present, the filter, and boxes the count that ElementMap.countUnique returns.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.IntegerExpression;

final public class CountElementsByKeysFunction extends IntegerExpression {
	
	private static final String functionName = "countElementsByKeys";
	
	/**
	 * Constructor.
	 */
	public CountElementsByKeysFunction() {
		super();
	}


	public static void register(FlexQueryRunner runner)
	{
		CountElementsByKeysFunction func = new CountElementsByKeysFunction();
		
		// The same instance serves every signature, so evaluate tells them apart only by
		// argumentCount.
		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { OBJECT_CLASS, ARRAY_CLASS }, 
			new String[] { "elementMapId", "keys" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { OBJECT_CLASS, ARRAY_CLASS, QUERY_CLASS }, 
			new String[] { "elementMapId", "keys", "filterQuery" }
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT_CLASS, ARRAY_CLASS, QUERY_EXPR_CLASS }, 
				new String[] { "elementMapId", "keys", "filterQuery" },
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

		// The map id may be any object; the context uses it as the lookup key for the map.
		ElementMap elmMap = 
				context.getElementMapOrFail(arguments[0].evaluate(compiler));
		
		Object[] keys = (Object[]) arguments[1].evaluate(compiler);
		
		// Only the three-argument forms carry a filter; with two arguments countUnique receives
		// null.
		FlexQuery filterQuery = 
				(argumentCount > 2)? 
				(FlexQuery) arguments[2].evaluate(compiler)
				:
				null;

		// Evaluate.
		int uniqueCount = elmMap.countUnique(context, keys, filterQuery);
		
		return new Integer(uniqueCount);
	}
	
} // End of class.
