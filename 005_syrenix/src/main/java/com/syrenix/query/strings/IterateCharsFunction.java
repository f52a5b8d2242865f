package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Iterates through the characters of a string. For each character, the character is assigned
 * to the step variable (if specified) and the step query is evaluated (if specified).
 * The iteration stops as soon as the step query returns false.
 * <br><br> 
 * The function returns the number of iterations performed.  
 */
public final class IterateCharsFunction extends IntegerQuery {
	
	public static void registerIterateChars(QueryFactory registry) {
		registry.defineDefault("iterateChars",
				new ArgSpec[] {BuiltinParams.str, BuiltinParams.stepVar, BuiltinParams.stepQuery},
				null, new IterateCharsFunction());
	}
	
// Constructor 
	
	public IterateCharsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String source = (String)args[0].evaluate(ctx);
		FlexVar stepVar = (FlexVar)args[1].evaluate(ctx);
		FlexQuery stepQuery = (FlexQuery)args[2].evaluate(ctx);
		int count = 0;
		// extract characters one by one and apply step query
		int srcLen = source.length();
		// Each UTF-16 char is one step, so a supplementary character is visited as two halves. An
		// empty string gives 0.
		for (int i = 0; i < srcLen; ++i) {
			// The count is raised before the step query runs, so the step that returns false is
			// counted. For "abc" with a query false on "b", the result is 2.
			++count;
			if (stepVar != null)
				stepVar.setValue(source.substring(i, i+1));

			if (stepQuery != null) {
				Object ok = ctx.evaluateQuery(stepQuery);
				// Only a Boolean false stops the loop. A null or non-Boolean result continues it.
				if (ok instanceof Boolean) {
					if (!((Boolean)ok).booleanValue())
						break;  // stop processing step query loop
				}
			}
		}
		
		return ArrayUtil.boxInt(count);
	}
	
}
