/*
 * Exposes countElementsByKey, which counts the entries an element map holds under a key,
 * optionally narrowed by a filter query, and returns the count as an Integer. register binds three
 * shapes to one instance. evaluate fetches the map from the generator context and leaves the
 * counting to it.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.IntegerExpression;

/** =========================================================================================
 ** This function returns count of element(s) for passed "ElementMap" Id and by selection key.
 ** A result is "Integer" value.
 ** =========================================================================================
 */
public final class CountElementsByKeyQuery extends IntegerExpression {

	private static final String COUNT_BY_KEY_NAME = "countElementsByKey";
	
	
	public static void register(FlexQueryRunner to) {
		CountElementsByKeyQuery ceq = new CountElementsByKeyQuery();
		
		to.bind(ceq, COUNT_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, 
						OBJECT }, new String[] { "elementMapId", "key" });
		
		to.bind(ceq, COUNT_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, OBJECT, 
						QUERY }, new String[] { "elementMapId", "key", "filterQuery" });
		
		// The filter may be bound as a query value or as a query expression; in both cases it
		// reaches evaluate as args[2].
		to.bind(ceq, COUNT_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, OBJECT, 
						QUERY_EXPR }, new String[] { "elementMapId", "key", "filterQuery" }, 1);
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
		
		// The map id is evaluated first, then the key, then the filter, which exists only when
		// more than two arguments were bound.
		int count = cc.getElementMap(args[0].evaluate(options)).countFiltered(cc, args[1].evaluate(options), 
				(argCount > 2) ? (FlexQuery) args[2].evaluate(options) : null);
		return new Integer(count);
	}

}
