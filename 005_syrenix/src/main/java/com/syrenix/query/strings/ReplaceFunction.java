package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * Implements "replace" string function
 */
public final class ReplaceFunction extends StringQuery {
	
	public static void registerReplace(QueryFactory registry) {
		registry.defineDefault("replace",
			new ArgSpec[] {BuiltinParams.s, new ArgSpec("oldSubstr", STRING_CLASS), new ArgSpec("newSubstr", STRING_CLASS)},
			null, new ReplaceFunction());
	}
	
// Constructor 

	public ReplaceFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// Arguments go in registration order: source string, substring to find, replacement. The
		// matching and null handling are decided by StringUtils.replace.
		return StringUtils.replace(
				(String)args[0].evaluate(ctx), 
				(String)args[1].evaluate(ctx), 
				(String)args[2].evaluate(ctx) );
	}
}
