package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/** =========================================================================================
 ** This function returns element(s) for passed "ElementMap" Id and by selection key.
 ** =========================================================================================
 */
public final class FindElementsByKeyQuery extends ExpressionNode {
	
	private static final String ELEMENTS_BY_KEY_NAME = "findElementsByKey";

	
	public static void register(FlexQueryRunner to) {
		FindElementsByKeyQuery eq = new FindElementsByKeyQuery();
		
		// The map id and key are untyped, so any object may identify the map and serve as the key.
		to.bind(eq, ELEMENTS_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, 
						OBJECT }, new String[] { "elementMapId", "key" });
		
		to.bind(eq, ELEMENTS_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, OBJECT, 
						QUERY }, new String[] { "elementMapId", "key", "filterQuery" });
		
		// This form differs from the previous one only in taking the filter as QUERY_EXPR.
		to.bind(eq, ELEMENTS_BY_KEY_NAME, TemplateConstants.gomContextClasses, 
				new Class<?>[] { OBJECT, OBJECT, 
						QUERY_EXPR }, new String[] { "elementMapId", "key", "filterQuery" }, 1);
	}
	
	public FindElementsByKeyQuery() {
		super(ELEMENTS);
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		GeneratorContextImpl cc = (GeneratorContextImpl) options.getContext();
		
		// Arguments are evaluated in order: map id, key, then filter. With two arguments the
		// filter is null.
		return cc.getElementMap(args[0].evaluate(options)).elementsFiltered(cc, args[1].evaluate(options), 
				(argCount > 2) ? (FlexQuery) args[2].evaluate(options) : null);
	}

}
