/*
 * Defines the "contains" function, which reports whether an array holds a given element. Non-null
 * elements are matched with equals and a null element value is matched by identity. A null array
 * always gives false.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

public final class ContainsFunction extends BoolQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineDefault(
			"contains",
			new ArgSpec[] { FunctionArgs.PARAM_A, FunctionArgs.PARAM_ELEM },
			null,
			new ContainsFunction());		
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{				
			// The element is evaluated only once the array is known to be non-null.
			Object obj  = args[1].evaluate(EC);
			if (obj!=null)
			{
				// The scan runs from last to first. Order does not matter here because only a
				// yes/no answer is returned.
				int i = array.length;
				while(--i>=0)
					if (obj.equals(array[i]))
						return Boolean.TRUE;
			}		
			else
			{
				// A null search value cannot call equals, so it matches any null slot instead. For
				// example, ["a", null] with a null element gives true.
				int i = array.length;
				while(--i>=0)
					if (array[i]==null)
						return Boolean.TRUE;
			}	
		}
		return Boolean.FALSE;
	}	
}
