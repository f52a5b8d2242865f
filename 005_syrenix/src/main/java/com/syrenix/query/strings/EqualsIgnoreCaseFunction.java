/*
 * Compares two strings for equality without regard to case, registered as "equalsIgnoreCase" with
 * two string arguments.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;

/**
 * Compares string arguments while ignoring case differences
 */
public final class EqualsIgnoreCaseFunction extends BoolQuery {

	public static void registerEqualsIgnoreCase(QueryFactory registry) {
		registry.defineDefault("equalsIgnoreCase",
				new ArgSpec[] {new ArgSpec("str1", STRING_CLASS), new ArgSpec("str2", STRING_CLASS)},
				null, new EqualsIgnoreCaseFunction());
	}
	

	
// Constructor 

	public EqualsIgnoreCaseFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// The first argument is the receiver, so String.equalsIgnoreCase returns false when only
		// the second is null. For example, "Abc" and "aBC" give true.
		boolean result = ((String)this.args[0].evaluate(ctx)).equalsIgnoreCase(
				(String)this.args[1].evaluate(ctx));
		// Maps the primitive result onto the shared Boolean constants instead of boxing it.
		return result? Boolean.TRUE : Boolean.FALSE;
	}
}
