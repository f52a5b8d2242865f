/*
 * Checks whether a string starts with a prefix, or with any of an array of prefixes, optionally
 * from an offset. It is registered as "startsWith" with four rows. evaluate dispatches on the
 * runtime type of the second argument and returns TRUE at the first match.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.BuiltinParams;

public final class StartsWithFunction extends BoolQuery {
	
	public static void registerStartsWith(QueryFactory registry) {
		// These specs are built once and shared by the rows, so the prefix and the offset keep the
		// same positions in every row.
		ArgSpec prefix = new ArgSpec("prefix", STRING_CLASS);
		ArgSpec prefixes = new ArgSpec("prefixes", OBJECT_ARRAY_CLASS);
		ArgSpec toffset = new ArgSpec("toffset", INTEGER_CLASS);
		
		registry.defineRows("startsWith",
				new ArgSpec[][] {
					{BuiltinParams.str, prefix},
					{BuiltinParams.str, prefixes},
					{BuiltinParams.str, prefix, toffset},
					{BuiltinParams.str, prefixes, toffset}},
				null, new StartsWithFunction());
	}
	
	
// Constructor

	public StartsWithFunction() { }

// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		Object prefixes = args[1].evaluate(ctx);
		if (strg == null)
			return Boolean.FALSE;
		if (prefixes instanceof String) {
			// The offset defaults to 0, so "xyabc" with "ab" and offset 2 gives TRUE.
			// String.startsWith returns false for a negative or too large offset instead of
			// throwing.
			if (strg.startsWith((String)prefixes, (argCount == 3)? evalIntArg(ctx, 2): 0))
				return Boolean.TRUE;
		}
		else if (prefixes != null) {
			Object[] arr = (Object[])prefixes;
			Object pr;
			// The offset is evaluated once before the loop and applied to every prefix.
			int offset = (argCount == 3)? evalIntArg(ctx, 2): 0;
			for (int i = 0; i < arr.length; ++i) {
				if ((pr = arr[i]) != null) {
					if (strg.startsWith(pr.toString(), offset))
						return Boolean.TRUE;
				}
			}
		}
		
		// A null source, a null prefix argument or no match all give FALSE.
		return Boolean.FALSE;
	}
	
}
