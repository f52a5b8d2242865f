/*
 * Defines "isEmpty" over one array argument. It gives true when the array is null or has no
 * elements, and false otherwise.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

public final class IsEmptyFunction extends BoolQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineDefault(
			"isEmpty",
			new ArgSpec[] { FunctionArgs.PARAM_A },
			null,
			new IsEmptyFunction());		
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object[] array = (Object[]) args[0].evaluate(EC);
		// Null and a zero-length array are treated alike, so callers need no separate null check.
		return (array==null || array.length==0)? Boolean.TRUE : Boolean.FALSE;
	}
}
