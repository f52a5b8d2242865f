/*
 * Finds the last position of a substring, registered as "lastIndexOf" with an optional fromIndex,
 * and returns the position as a boxed int.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

public final class LastIndexOfFunction extends IntegerQuery {

	public static void registerLastIndexOf(QueryFactory registry) {
		registry.defineRows("lastIndexOf",
				new ArgSpec[][] {
					{BuiltinParams.str, BuiltinParams.search},
					{BuiltinParams.str, BuiltinParams.search, BuiltinParams.fromIndex}},
				null, new LastIndexOfFunction());
	}
	

	
// Constructor 

	public LastIndexOfFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = evalStringArg(ctx, 0);
		String search = evalStringArg(ctx, 1);
		// With three arguments the search runs backward from fromIndex. For "banana" and "an",
		// start 2 gives 1, while no start index gives 3. No match gives -1.
		int index = (argCount == 3)? strg.lastIndexOf(search, evalIntArg(ctx, 2)):  strg.lastIndexOf(search);
		return ArrayUtil.boxInt(index);
	}
	
}
