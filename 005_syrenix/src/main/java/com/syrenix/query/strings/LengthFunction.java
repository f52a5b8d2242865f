package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

/**
 * Returns length of string argument
 */
public final class LengthFunction extends IntegerQuery {
	
	public static void registerLength(QueryRegistry registry) {
		// The two names "len" and "length" share one instance.
		registry.register(new String[] { "len", "length" },
			new ArgumentSpec[] {BuiltinParams.s}, 
			null, null, new LengthFunction());
	}
	

	
// Constructor 

	public LengthFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// The length counts UTF-16 units, so a supplementary character counts as 2.
		int len = ((String)args[0].evaluate(ctx)).length();
		return ArrayConstants.toInteger(len);
	}

}
