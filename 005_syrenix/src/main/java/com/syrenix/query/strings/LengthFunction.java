/*
 * Returns the character count of a string argument as a boxed integer.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Returns length of string argument
 */
public final class LengthFunction extends IntegerQuery {
	
	public static void registerLength(QueryFactory registry) {
		// The same function instance is registered under both "len" and "length", so the two names
		// behave the same in queries.
		registry.defineMany(new String[] { "len", "length" },
			new ArgSpec[] {BuiltinParams.s}, 
			null, null, new LengthFunction());
	}
	

	
// Constructor 

	public LengthFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// The count is in UTF-16 char units, as String.length defines it.
		int len = ((String)args[0].evaluate(ctx)).length();
		return ArrayUtil.boxInt(len);
	}

}
