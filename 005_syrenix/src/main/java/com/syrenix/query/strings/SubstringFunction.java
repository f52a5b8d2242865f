package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

public final class SubstringFunction extends StringQuery {
	
	public static void registerSubstring(QueryRegistry registry) {
		registry.register("substring",
			new ArgumentSpec[][] {
				{BuiltinParams.s, BuiltinParams.fromIndex},
				{BuiltinParams.s, BuiltinParams.fromIndex, BuiltinParams.toIndex}},
			null, new SubstringFunction());
	}
	

	
// Constructor 

	public SubstringFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		String strg = evaluateStringArgument(ctx, 0);
		int fromIndex = evaluateIntArgument(ctx, 1);
		// -1 marks toIndex as absent. A negative third argument is treated the same way and takes
		// the rest of the string.
		int toIndex = -1;
		if (argCount == 3)
			toIndex = evaluateIntArgument(ctx, 2);
		
		// Any exception from substring, such as out-of-range indexes, yields an empty string. For
		// example, substring("abc", 5) gives "".
		try {
			strg = (toIndex >= 0)? strg.substring(fromIndex, toIndex): strg.substring(fromIndex);
		}
		catch (Exception e) {
			strg = StringUtil.EMPTY_STRING;
		}
		
		return strg;
	}
	
}
