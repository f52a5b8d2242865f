package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

public final class CharAtFunction extends StringQuery {
	public static void registerCharAt(QueryRegistry registry) {
		registry.register("charAt",
			new ArgumentSpec[] {BuiltinParams.str, BuiltinParams.index},
			null, new CharAtFunction());
	}
	

	
// Constructor 

	public CharAtFunction() { }

// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		String strVal = evaluateStringArgument(ctx, 0);
		int index = evaluateIntArgument(ctx, 1);
		// A null string or an out-of-range index gives an empty string instead of an error.
		// Otherwise the result is a one-character string, e.g. charAt("abc", 1) is "b".
		return (strVal != null && index >= 0 && index < strVal.length())? strVal.substring(index, index + 1): StringUtil.EMPTY_STRING;
	}
	
}
