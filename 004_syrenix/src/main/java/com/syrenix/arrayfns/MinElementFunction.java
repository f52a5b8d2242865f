/*
 * Defines "minElement", which returns the smallest element of an array as ordered by
 * ArrayUtil.compare. It returns null for a null or empty array.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class MinElementFunction extends ParamQuery
{
	public static void register(QueryFactory Factory)
	{		
	    Factory.defineDefault(
			"minElement", 
			new ArgSpec[] { FunctionArgs.PARAM_A }, 
			null, 
			new MinElementFunction());
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object min=null;
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{				
			// The scan runs from last to first. Only a strictly smaller element replaces the
			// current minimum, so among equal minima the one with the highest index is kept.
			int i = array.length;
			while(--i>=0)
			{
				Object obj = array[i];
				// While the current minimum is null, the next element replaces it unconditionally.
				// So a null scanned first is overwritten by the next element.
				if (min==null)
					min = obj;
				else if (ArrayUtil.compare(min,obj,false)>0)
					min = obj;
			}
		}
		return min;
	}	
}
