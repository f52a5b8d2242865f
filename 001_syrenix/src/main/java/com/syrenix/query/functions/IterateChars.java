/*
 * Implements iterateChars, which walks a string one character at a time. Each character is stored
 * as a one-character string in a query variable, and a step query runs after each assignment. The
 * result is how many characters were visited.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerExpression;

public final class IterateChars extends IntegerExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new IterateChars (), 
				"iterateChars", 
				null, 
				new Class[] {STRING_TYPE, FLEX_VAR_TYPE, QUERY_TYPE}, 
				new String[] {"str", "stepVar", "stepQuery"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String str = (String) args [0].evaluate (compiler);
		FlexVar stepVar = (FlexVar) args [1].evaluate (compiler);
		FlexQuery query = (FlexQuery) args [2].evaluate (compiler);

		int index, numIterations = 0;
		int strLen = str.length ();
		Object result;

		for (index = 0; index < strLen; index++) {
			// The counter is incremented before the step query runs, so the character whose query
			// stops the loop is still counted.
			numIterations++;
			if (stepVar != null)
				stepVar.setValue (str.substring (index, index+1));
			if (query != null) {
				result = compiler.evaluateQuery (query);
				// Only a Boolean false result ends the loop early; any other result, including
				// null, continues. For example, for "abc" with a query that returns false on "b",
				// the result is 2.
				if (result instanceof Boolean && !((Boolean)result).booleanValue ())
					break;
			}
		}
		return new Integer (numIterations);
	}

}
