package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;

/**
 * Compares string arguments while ignoring case differences
 */
public final class EqualsIgnoreCaseFunction extends BoolQuery {

	public static void registerEqualsIgnoreCase(QueryRegistry registry) {
		registry.register("equalsIgnoreCase",
				new ArgumentSpec[] {new ArgumentSpec("str1", STRING_TYPE), new ArgumentSpec("str2", STRING_TYPE)},
				null, new EqualsIgnoreCaseFunction());
	}
	

	
// Constructor 

	public EqualsIgnoreCaseFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// str1 must be non-null, and str1 is evaluated before str2. String.equalsIgnoreCase
		// returns false when str2 is null.
		boolean result = ((String)this.args[0].evaluate(ctx)).equalsIgnoreCase(
				(String)this.args[1].evaluate(ctx));
		// The shared Boolean constants are returned instead of new objects.
		return result? Boolean.TRUE : Boolean.FALSE;
	}
}
