/*
 * Tests whether a string contains a search value, which may be a single string, an array or a
 * vector; all three forms are registered under "contains". evaluate computes both arguments before
 * checking the source for null. It then dispatches on the runtime type of the second argument and
 * returns TRUE at the first match.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.BuiltinParams;

import java.util.Vector;

/**
 * contains(string) or contains(string[]) or contains(vector)<br><br>
 * Checks whether first argument string contains second argument string or one of the string elements of
 * the specified array or vector
 */
public final class ContainsFunction extends BoolQuery {

	public static void registerContains(QueryFactory registry) {
		registry.defineRows("contains",
				new ArgSpec[][] {
					{BuiltinParams.str, BuiltinParams.search},
					{BuiltinParams.str, BuiltinParams.stringsArg},
					{BuiltinParams.str, BuiltinParams.stringsValue}},
				null, new ContainsFunction());
	}

// Constructor 

	public ContainsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		// Both arguments are evaluated before the null check, so the second is computed even when
		// the answer is already FALSE.
		Object searches = args[1].evaluate(ctx);
		if (strg == null)
			return Boolean.FALSE;
		// A single string is searched for directly. For "hello" and "ell", indexOf gives 1, so the
		// result is TRUE.
		if (searches instanceof String) {
			if (strg.indexOf((String)searches) >= 0)
				return Boolean.TRUE;
		}
		else if (searches instanceof Object[]) {
			// Null elements are skipped, and the others are matched by their toString text, so
			// non-string elements are compared in text form.
			Object[] arr = (Object[])searches;
			Object ss;
			for (int i = 0; i < arr.length; ++i) {
				if ((ss = arr[i]) != null) {
					if (strg.indexOf(ss.toString()) >= 0)
						return Boolean.TRUE;
				}
			}
		}
		else if (searches != null) {
			// Any other non-null value is cast to Vector, the shape the third registration row
			// provides. Its elements are handled as in the array branch.
			Vector vec = (Vector)searches;
			int vecLen = vec.size();
			Object ss;
			for (int i = 0; i < vecLen; ++i) {
				if ((ss = vec.get(i)) != null) {
					if (strg.indexOf(ss.toString()) >= 0)
						return Boolean.TRUE;
				}
			}
		}
		
		// Reached for a null search value, an empty array or vector, or when nothing matches.
		return Boolean.FALSE;
	}
	
}
