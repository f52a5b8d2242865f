package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Duplicates string as many times as specified
 */
public final class DuplicateFunction extends StringQuery {
	
	public static void registerDuplicate(QueryRegistry registry) {
		registry.register("dup", 
				new ArgumentSpec[] {BuiltinParams.s, BuiltinParams.num}, 
				null, new DuplicateFunction());
	}
	

// Constructor 

	public DuplicateFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// The string and repeat count go unchanged to StringUtil.duplicate, which decides what a
		// zero or negative count yields.
		return StringUtil.duplicate(this.evaluateStringArgument(ctx, 0), this.evaluateIntArgument(ctx, 1)); 
	}
	
}
