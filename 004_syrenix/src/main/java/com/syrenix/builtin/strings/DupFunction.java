/*
 * Defines "dup", which repeats a string a given number of times through StringUtils.repeat and
 * returns the result.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class DupFunction extends StringQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineDefault(
			"dup", 
			new ArgSpec[] { FunctionArgs.PARAM_S, FunctionArgs.PARAM_NUM }, 
			null,
			new DupFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		// The string argument is evaluated before the count.
		return StringUtils.repeat(evalStringArg(EC,0), evalIntArg(EC,1));		
	}	
}
