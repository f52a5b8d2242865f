/*
 * Backs the checkElementsByKey query function, which answers whether an element map holds a key;
 * the map is found through the generator context from the first argument. With a third argument
 * the answer comes from ElementMap.hasMatch, which also receives a filter query; with two
 * arguments it comes from hasKey alone.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.ElementMap;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

public final class CheckElementsByKeyFunction extends BooleanExpression {
	
	private static final String CHECK_ELEMENTS_BY_KEY_NAME = "checkElementsByKey";
	
	public static void registerCheckElementsByKey(FlexQueryRunner runner) {
		CheckElementsByKeyFunction f = new CheckElementsByKeyFunction();
		runner.bind(
			f, CHECK_ELEMENTS_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
			new Class[] { 
				OBJECT_CLASS, OBJECT_CLASS
			}, 
			new String[] {
				"elementMapId", "key"
			}
		);
		runner.bind(
			f, CHECK_ELEMENTS_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
			new Class[] { 
				OBJECT_CLASS, OBJECT_CLASS, FLEX_QUERY_CLASS
			}, 
			new String[] {
				"elementMapId", "key", "filterQuery"
			}
		);
	}
	
	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl)qCompiler.getContext();
		// The map is resolved before any other argument is evaluated, and getElementMapOrFail is
		// the only lookup used, so this method has no null-map branch.
		ElementMap elementMap = context.getElementMapOrFail(arguments[0].evaluate(qCompiler));
		// argCount is 2 or 3, matching the two bound signatures; only the three-argument form
		// casts its last argument to FlexQuery.
		if (argCount > 2) {
			Object key = arguments[1].evaluate(qCompiler);
			FlexQuery filterQuery = (FlexQuery)arguments[2].evaluate(qCompiler);
			boolean contains = elementMap.hasMatch(context, key, filterQuery);
			return (contains ? Boolean.TRUE : Boolean.FALSE);	
		}
		Object key = arguments[1].evaluate(qCompiler);
		boolean contains = elementMap.hasKey(key);
		return (contains ? Boolean.TRUE : Boolean.FALSE);	
	}
}
