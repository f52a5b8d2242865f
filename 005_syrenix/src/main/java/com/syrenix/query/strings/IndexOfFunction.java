package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

public final class IndexOfFunction extends IntegerQuery {
	
	public static void registerIndexOf(QueryRegistry registry) {
		registry.register("indexOf",
				new ArgumentSpec[][] {
					{BuiltinParams.str, BuiltinParams.search},
					{BuiltinParams.str, BuiltinParams.search, BuiltinParams.fromIndex}},
				null, new IndexOfFunction());
	}
	

// Constructor 

	public IndexOfFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = evaluateStringArgument(ctx, 0);
		String search = evaluateStringArgument(ctx, 1);
		// The search runs forward from fromIndex, and -1 means no match. A negative fromIndex
		// counts as 0, so indexOf("abcabc", "b", 2) gives 4.
		int index = (argCount == 3)? strg.indexOf(search, evaluateIntArgument(ctx, 2)):  strg.indexOf(search);
		return ArrayConstants.toInteger(index);
	}
	
}
