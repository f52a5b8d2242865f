package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Implements "replace" string function
 */
public final class ReplaceFunction extends StringQuery {
	
	public static void registerReplace(QueryRegistry registry) {
		registry.register("replace",
			new ArgumentSpec[] {BuiltinParams.s, new ArgumentSpec("oldSubstr", STRING_TYPE), new ArgumentSpec("newSubstr", STRING_TYPE)},
			null, new ReplaceFunction());
	}
	
// Constructor 

	public ReplaceFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// Arguments go in registration order: source string, substring to find, replacement. The
		// matching and null handling are decided by StringUtil.replace.
		return StringUtil.replace(
				(String)args[0].evaluate(ctx), 
				(String)args[1].evaluate(ctx), 
				(String)args[2].evaluate(ctx) );
	}
}
