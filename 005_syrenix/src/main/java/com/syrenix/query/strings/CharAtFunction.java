/*
 * Returns the one-character string at a given index, registered as "charAt" with a string and an
 * index argument.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

public final class CharAtFunction extends StringQuery {
	public static void registerCharAt(QueryFactory registry) {
		registry.defineDefault("charAt",
			new ArgSpec[] {BuiltinParams.str, BuiltinParams.index},
			null, new CharAtFunction());
	}
	

	
// Constructor 

	public CharAtFunction() { }

// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String strVal = evalStringArg(ctx, 0);
		int index = evalIntArg(ctx, 1);
		// A null string or an index out of range gives an empty string rather than an exception.
		// For "abc", index 1 gives "b", while index 3 or -1 gives "".
		return (strVal != null && index >= 0 && index < strVal.length())? strVal.substring(index, index + 1): StringUtils.EMPTY;
	}
	
}
