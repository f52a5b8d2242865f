package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

public final class LastIndexOfFunction extends IntegerQuery {

	public static void registerLastIndexOf(QueryRegistry registry) {
		registry.register("lastIndexOf",
				new ArgumentSpec[][] {
					{BuiltinParams.str, BuiltinParams.search},
					{BuiltinParams.str, BuiltinParams.search, BuiltinParams.fromIndex}},
				null, new LastIndexOfFunction());
	}
	

	
// Constructor 

	public LastIndexOfFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = evaluateStringArgument(ctx, 0);
		String search = evaluateStringArgument(ctx, 1);
		// fromIndex is where the backward search starts. String.lastIndexOf treats values past the
		// end as the end, and returns -1 for a negative fromIndex or no match.
		int index = (argCount == 3)? strg.lastIndexOf(search, evaluateIntArgument(ctx, 2)):  strg.lastIndexOf(search);
		// The int result, including -1 for no match, is boxed into an Integer.
		return ArrayConstants.toInteger(index);
	}
	
}
