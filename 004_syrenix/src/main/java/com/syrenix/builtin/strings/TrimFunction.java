/*
 * Defines "trim", which strips whitespace from both ends by default. A three-argument form takes
 * two flags that choose which ends to strip.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class TrimFunction extends StringQuery
{
	public static void register(QueryFactory Factory)
	{		
	    Factory.defineRows("trim", 
			new ArgSpec[][]
			{ 
				{ FunctionArgs.PARAM_S }, 
				{ FunctionArgs.PARAM_S, FunctionArgs.PARAM_LEFT, FunctionArgs.PARAM_RIGHT }
			}, 
			null,
			new TrimFunction());
	}

	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		String str = (String) args[0].evaluate(EC);
		// The one-argument form is a plain String.trim. The flags are evaluated only when present.
		if (argCount==1)
			return str.trim();
		
		boolean left  = evalBoolArg(EC,1);
		boolean right = evalBoolArg(EC,2);
		
		// The four flag combinations are handled as follows. Both flags trim fully. Left only uses
		// trimLeading. Right only uses trimTrailing. Neither returns the string untouched.
		if (left)
			return (right? str.trim(): StringUtils.trimLeading(str));
		
		return (right? StringUtils.trimTrailing(str): str);
	}
}
