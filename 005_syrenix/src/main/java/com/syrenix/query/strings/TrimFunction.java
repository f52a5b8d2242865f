package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Trims the string argument
 */
public final class TrimFunction extends StringQuery {
	
	public static void registerTrim(QueryRegistry registry) {
		registry.register("trim", 
				new ArgumentSpec[][] {
					{BuiltinParams.s},
					{BuiltinParams.s, BuiltinParams.left, BuiltinParams.right}}, 
				null, new TrimFunction());
	}
	

// Constructor 

	public TrimFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		// evaluate the arguments
		String strg = (String)args[0].evaluate(ctx);
		
		// String.trim removes every character up to U+0020 at both ends, not only spaces.
		if (argCount == 1)
			return strg.trim();
		
		boolean trimLeft = evaluateBooleanArgument(ctx, 1); 
		boolean trimRight = evaluateBooleanArgument(ctx, 2);

		// Both flags true use String.trim. A single flag uses StringUtil.trimLeft or trimRight.
		if (trimLeft) {
			if (trimRight)
				strg = strg.trim();
			else
				strg = StringUtil.trimLeft(strg);
		}
		else if (trimRight)
			strg = StringUtil.trimRight(strg);
		// else -- perform nothing, as neither left nor right side should be trimmed
		
		return strg;
	}
}
