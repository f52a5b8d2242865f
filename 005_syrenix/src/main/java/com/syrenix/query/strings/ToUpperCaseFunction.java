/*
 * Converts a string argument to upper case, registered as "toUpperCase" with one argument.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.BuiltinParams;

/**
 * Converts string argument to upper case
 */
public final class ToUpperCaseFunction extends StringQuery {
	
// Registration 	
	public static void registerToUpperCase(QueryFactory registry) {
		registry.defineDefault("toUpperCase", new ArgSpec[] {BuiltinParams.s}, null, new ToUpperCaseFunction());
	}
	
// Constructors 
	public ToUpperCaseFunction() { }
	
// Instance methods 
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// The no-argument String.toUpperCase uses the default locale, so results can differ
		// between locales, for example for lowercase i under Turkish rules.
		return ((String)args[0].evaluate(ctx)).toUpperCase();
	}
}
