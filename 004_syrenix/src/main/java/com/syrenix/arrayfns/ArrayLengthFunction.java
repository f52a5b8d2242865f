/*
 * Defines the "length" function over one array argument and returns the array's element count as a
 * boxed integer.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class ArrayLengthFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{		
	    Factory.defineDefault(
			"length", 
			new ArgSpec[] { FunctionArgs.PARAM_A }, 
			null, 
			new ArrayLengthFunction());
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object[] array = (Object[]) args[0].evaluate(EC);
		// A null array counts as length 0 instead of failing, so length(null) and length of an
		// empty array both give 0.
		return ArrayUtil.boxInt((array!=null)? array.length:0);
	}
}
