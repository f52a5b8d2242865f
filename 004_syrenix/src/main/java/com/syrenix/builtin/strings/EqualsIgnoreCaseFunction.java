/*
 * Defines "equalsIgnoreCase", a case-insensitive comparison of two strings returning a Boolean.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;

public final class EqualsIgnoreCaseFunction extends BoolQuery
{
	public static void register(QueryFactory Factory)
	{		
	    // The two string parameters are declared inline here, not taken from FunctionArgs.
	    Factory.defineDefault(
	    		"equalsIgnoreCase", 
			new ArgSpec[]
			{
				new ArgSpec("str1",STRING_CLASS),
				new ArgSpec("str2",STRING_CLASS)
			},
			null, 
			new EqualsIgnoreCaseFunction());
	}
	
		
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		// The first argument is dereferenced directly, so it must not be null. A null second
		// argument yields false under String.equalsIgnoreCase.
		return ((String)args[0].evaluate(EC)).equalsIgnoreCase(
					(String)args[1].evaluate(EC))? Boolean.TRUE: Boolean.FALSE;
	}	
}
