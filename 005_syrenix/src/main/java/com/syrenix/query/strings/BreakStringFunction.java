/*
 * Splits a string into pieces and exposes the result as the "breakString" query function.
 * Registration declares three argument rows. evaluate reads the string, the delimiter argument and
 * an optional trim flag, then picks a StringUtils split routine by the runtime type of the
 * delimiter.
 */
package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

public final class BreakStringFunction extends ParamQuery {
	
	public static void registerBreakString(QueryFactory registry) {
		registry.defineRows("breakString",
			new ArgSpec[][] {
				{BuiltinParams.str, BuiltinParams.delimiter}, 
				{BuiltinParams.str, BuiltinParams.delimiter, BuiltinParams.trimSpaces}, 
				{BuiltinParams.str, BuiltinParams.delimiters, BuiltinParams.trimSpaces}},
			null, new BreakStringFunction());
	}
	

	
// Constructor 

	public BreakStringFunction() {
		// The result type handed to the superclass is VECTOR_CLASS, which matches the split output
		// returned by evaluate.
		super(VECTOR_CLASS);
	}
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String strg = evalStringArg(ctx, 0);
		Object delim = evalArg(ctx, 1);
		// Only the three-argument rows supply a trim flag, so with two arguments trimming is off.
		boolean trimSpaces = (argCount > 2)? evalBoolArg(ctx, 2): false;
		// A String delimiter, as in the first two rows, is treated as one whole separator. Any
		// other value is cast to an object array, as the third row supplies, and the string is
		// split on any of its elements.
		return (delim instanceof String)? StringUtils.splitOnString(strg, (String)delim, trimSpaces): 
				StringUtils.splitOnAny(strg, (Object[])delim, trimSpaces);
	}
	
}
