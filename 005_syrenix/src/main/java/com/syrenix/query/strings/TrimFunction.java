package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * Trims the string argument
 */
public final class TrimFunction extends StringQuery {
	
	public static void registerTrim(QueryFactory registry) {
		registry.defineRows("trim", 
				new ArgSpec[][] {
					{BuiltinParams.s},
					{BuiltinParams.s, BuiltinParams.left, BuiltinParams.right}}, 
				null, new TrimFunction());
	}
	

// Constructor 

	public TrimFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		
		// String.trim removes every character up to U+0020 at both ends, not only spaces.
		if (argCount == 1)
			return strg.trim();
		
		boolean trimLeft = evalBoolArg(ctx, 1); 
		boolean trimRight = evalBoolArg(ctx, 2);

		// Both flags true use String.trim. A single flag uses StringUtils.trimLeading or trimRight.
		if (trimLeft) {
			if (trimRight)
				strg = strg.trim();
			else
				strg = StringUtils.trimLeading(strg);
		}
		else if (trimRight)
			strg = StringUtils.trimTrailing(strg);
		// else -- perform nothing, as neither left nor right side should be trimmed
		
		return strg;
	}
}
