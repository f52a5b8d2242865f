package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

public final class BreakStringFunction extends ArgumentQuery {
	
	public static void registerBreakString(QueryRegistry registry) {
		registry.register("breakString",
			new ArgumentSpec[][] {
				{BuiltinParams.str, BuiltinParams.delimiter}, 
				{BuiltinParams.str, BuiltinParams.delimiter, BuiltinParams.trimSpaces}, 
				{BuiltinParams.str, BuiltinParams.delimiters, BuiltinParams.trimSpaces}},
			null, new BreakStringFunction());
	}
	

	
// Constructor 

	public BreakStringFunction() {
		// The query reports VECTOR_TYPE as its result type.
		super(VECTOR_TYPE);
	}
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		String strg = evaluateStringArgument(ctx, 0);
		Object delim = evaluateArgument(ctx, 1);
		// trimSpaces defaults to false in the two-argument form.
		boolean trimSpaces = (argCount > 2)? evaluateBooleanArgument(ctx, 2): false;
		// A single delimiter string selects the String overload. Anything else, including the
		// delimiters array of the third arity, goes to the Object[] overload.
		return (delim instanceof String)? StringUtil.breakString(strg, (String)delim, trimSpaces): 
				StringUtil.breakString(strg, (Object[])delim, trimSpaces);
	}
	
}
