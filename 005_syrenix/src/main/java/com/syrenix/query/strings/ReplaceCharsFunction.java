/*
 * Exposes StringUtils.replaceAnyCharWith as the "replaceChars" query function. It takes a source
 * string, a set of characters and a string argument, in that order. The function only evaluates
 * its three arguments and forwards them, and the replacement work happens in the StringUtils
 * routine.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

public final class ReplaceCharsFunction extends StringQuery {
	
	public static void registerReplaceChars(QueryFactory registry) {
		// The order of these specs fixes the positions evaluate reads, so reordering them would
		// change which value goes into which parameter of replaceAnyCharWith.
		registry.defineDefault("replaceChars",
				new ArgSpec[] {new ArgSpec("source", STRING_CLASS), new ArgSpec("chars", STRING_CLASS), BuiltinParams.str},
				null, new ReplaceCharsFunction());
	}
	
// Constructor 
	
	public ReplaceCharsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// Arguments are passed in registration order: source, chars, str. What
		// StringUtils.replaceAnyCharWith does with each one is decided there.
		return StringUtils.replaceAnyCharWith(
				(String)args[0].evaluate(ctx), 
				(String)args[1].evaluate(ctx), 
				(String)args[2].evaluate(ctx) );
	}
	
}
