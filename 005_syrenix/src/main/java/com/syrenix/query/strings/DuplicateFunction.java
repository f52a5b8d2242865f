package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * Duplicates string as many times as specified
 */
public final class DuplicateFunction extends StringQuery {
	
	public static void registerDuplicate(QueryFactory registry) {
		registry.defineDefault("dup", 
				new ArgSpec[] {BuiltinParams.s, BuiltinParams.num}, 
				null, new DuplicateFunction());
	}
	

// Constructor 

	public DuplicateFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// The string and repeat count go unchanged to StringUtils.repeat, which decides what a
		// zero or negative count yields.
		return StringUtils.repeat(this.evalStringArg(ctx, 0), this.evalIntArg(ctx, 1)); 
	}
	
}
