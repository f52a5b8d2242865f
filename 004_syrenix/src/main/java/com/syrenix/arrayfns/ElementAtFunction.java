/*
 * Defines "elementAt", which returns the array element at a given index. It returns null for a
 * null array or an index outside the array, so that case cannot be told apart from a stored null
 * element.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

public final class ElementAtFunction extends ParamQuery
{
	public static void register(QueryFactory Factory)
	{		
	    Factory.define(
			"elementAt", 
			new ArgSpec[] { FunctionArgs.PARAM_A, FunctionArgs.PARAM_INDEX }, 
			2, null,
			new ElementAtFunction());
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array==null)
			return null;
		
		// The index is evaluated only after the array proves non-null.
		int idx = evalIntArg(EC,1);		
		// Both ends are range-checked. For a length-3 array, index 3 or -1 gives null rather than
		// an exception.
		if (idx<0 || idx>=array.length)
			return null;
		
		return array[idx];				
	}
	
}
