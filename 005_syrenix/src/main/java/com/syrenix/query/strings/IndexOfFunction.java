/*
 * Finds the first position of a substring, registered as "indexOf" with an optional start index,
 * and returns the position boxed through ArrayUtil.boxInt.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

public final class IndexOfFunction extends IntegerQuery {
	
	public static void registerIndexOf(QueryFactory registry) {
		registry.defineRows("indexOf",
				new ArgSpec[][] {
					{BuiltinParams.str, BuiltinParams.search},
					{BuiltinParams.str, BuiltinParams.search, BuiltinParams.fromIndex}},
				null, new IndexOfFunction());
	}
	

// Constructor 

	public IndexOfFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = evalStringArg(ctx, 0);
		String search = evalStringArg(ctx, 1);
		// The start argument is evaluated only when the three-argument row is used. String.indexOf
		// gives -1 when there is no match. For "banana", "an" and start 2, the result is 3.
		int index = (argCount == 3)? strg.indexOf(search, evalIntArg(ctx, 2)):  strg.indexOf(search);
		return ArrayUtil.boxInt(index);
	}
	
}
