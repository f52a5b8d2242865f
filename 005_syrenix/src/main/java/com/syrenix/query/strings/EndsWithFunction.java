package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.builtin.BuiltinParams;

public final class EndsWithFunction extends BoolQuery {

	public static void registerEndsWith(QueryRegistry registry) {
		registry.register("endsWith",
				new ArgumentSpec[][] {
					{BuiltinParams.str, new ArgumentSpec("suffix", STRING_TYPE)},
					{BuiltinParams.str, new ArgumentSpec("suffixes", OBJECT_ARRAY_TYPE)}},
				null, new EndsWithFunction());
	}
	

	
// Constructor 

	public EndsWithFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		Object suffixes = args[1].evaluate(ctx);
		// The second argument is either one suffix string or an array of suffixes. A null second
		// argument yields false.
		if (suffixes instanceof String) {
			if (strg.endsWith((String)suffixes))
				return Boolean.TRUE;
		}
		else if (suffixes != null) {
			// Null array elements are skipped, and the others are compared by toString(). An empty
			// array yields false.
			Object[] arr = (Object[])suffixes;
			Object pr;
			for (int i = 0; i < arr.length; ++i) {
				if ((pr = arr[i]) != null) {
					if (strg.endsWith(pr.toString()))
						return Boolean.TRUE;
				}
			}
		}
		
		return Boolean.FALSE;
	}
	
}
