/*
 * Extracts part of a string between indices, registered as "substring" with an optional end index.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

public final class SubstringFunction extends StringQuery {
	
	public static void registerSubstring(QueryFactory registry) {
		registry.defineRows("substring",
			new ArgSpec[][] {
				{BuiltinParams.s, BuiltinParams.fromIndex},
				{BuiltinParams.s, BuiltinParams.fromIndex, BuiltinParams.toIndex}},
			null, new SubstringFunction());
	}
	

	
// Constructor 

	public SubstringFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String strg = evalStringArg(ctx, 0);
		int fromIndex = evalIntArg(ctx, 1);
		// -1 marks "no end index" and selects the open-ended substring call.
		int toIndex = -1;
		if (argCount == 3)
			toIndex = evalIntArg(ctx, 2);
		
		// substring throws on out-of-range indices, and the catch turns that into an empty string,
		// so "hello" with 1 and 10 gives "". An explicit negative end also selects the open-ended
		// form, so 1 and -5 give "ello".
		try {
			strg = (toIndex >= 0)? strg.substring(fromIndex, toIndex): strg.substring(fromIndex);
		}
		catch (Exception e) {
			strg = StringUtils.EMPTY;
		}
		
		return strg;
	}
	
}
