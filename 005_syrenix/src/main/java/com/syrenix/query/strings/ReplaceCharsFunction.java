package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

public final class ReplaceCharsFunction extends StringQuery {
	
	public static void registerReplaceChars(QueryRegistry registry) {
		registry.register("replaceChars",
				new ArgumentSpec[] {new ArgumentSpec("source", STRING_TYPE), new ArgumentSpec("chars", STRING_TYPE), BuiltinParams.str},
				null, new ReplaceCharsFunction());
	}
	
// Constructor 
	
	public ReplaceCharsFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// Arguments are passed in registration order: source, chars, str. What
		// StringUtil.replaceChars does with each one is decided there.
		return StringUtil.replaceChars(
				(String)args[0].evaluate(ctx), 
				(String)args[1].evaluate(ctx), 
				(String)args[2].evaluate(ctx) );
	}
	
}
