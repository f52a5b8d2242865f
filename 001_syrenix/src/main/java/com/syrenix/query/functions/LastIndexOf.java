/*
 * Implements lastIndexOf for strings with an optional start index, delegating to
 * String.lastIndexOf and boxing the result.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class LastIndexOf extends IntegerExpression {

	private static final String functionName = "lastIndexOf";

	public static void register (FlexQueryRunner runner) {
		LastIndexOf function = new LastIndexOf ();
		runner.bind (function, functionName, 
				null, new Class [] {STRING_TYPE, STRING_TYPE}, 
				new String [] {"str", "search"});
		runner.bind (function, functionName, 
				null, new Class [] {STRING_TYPE, STRING_TYPE, INT_TYPE}, 
				new String [] {"str", "search", "fromIndex"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String str = evaluateString (compiler, 0);
		String search = evaluateString (compiler, 1);

		// In the three-argument form the search runs backward from fromIndex. String.lastIndexOf
		// clamps a fromIndex beyond the length and returns -1 for a negative one. For example,
		// "abcabc" searching "bc" gives 4, and gives 1 from index 3.
		int result = (argCount == 3) ? 
				str.lastIndexOf (search, evaluateInt (compiler, 2)) : str.lastIndexOf (search);
		return new Integer (result);
	}

}
