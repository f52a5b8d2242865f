/*
 * Checks whether a string ends with a given suffix or with any of an array of suffixes, registered
 * as "endsWith" with two rows. evaluate dispatches on the runtime type of the second argument and
 * stops at the first matching suffix.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.BuiltinParams;

public final class EndsWithFunction extends BoolQuery {

	public static void registerEndsWith(QueryFactory registry) {
		registry.defineRows("endsWith",
				new ArgSpec[][] {
					{BuiltinParams.str, new ArgSpec("suffix", STRING_CLASS)},
					{BuiltinParams.str, new ArgSpec("suffixes", OBJECT_ARRAY_CLASS)}},
				null, new EndsWithFunction());
	}
	

	
// Constructor 

	public EndsWithFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		Object suffixes = args[1].evaluate(ctx);
		if (strg == null)
			return Boolean.FALSE;
		if (suffixes instanceof String) {
			// For "file.txt" and ".txt" the suffix matches and TRUE is returned.
			if (strg.endsWith((String)suffixes))
				return Boolean.TRUE;
		}
		else if (suffixes != null) {
			// Any non-null value that is not a String is cast to an object array, matching the
			// "suffixes" row. Null entries are skipped and the rest are compared by their toString
			// text.
			Object[] arr = (Object[])suffixes;
			Object pr;
			for (int i = 0; i < arr.length; ++i) {
				if ((pr = arr[i]) != null) {
					if (strg.endsWith(pr.toString()))
						return Boolean.TRUE;
				}
			}
		}
		
		// A null source, a null suffix argument or no match all give FALSE.
		return Boolean.FALSE;
	}
	
}
