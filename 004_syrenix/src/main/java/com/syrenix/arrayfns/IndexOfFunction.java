/*
 * Defines "indexOf", which finds the first position of a value in an array, with an optional start
 * index. It returns -1 when the value is not found or the array is null. Non-null values are
 * matched with equals, and null is matched by identity.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class IndexOfFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{
		// Two accepted signatures: (array, value) and (array, value, fromIndex). The argument
		// count picks between them in evaluate.
		Factory.defineRows("indexOf", 
			new ArgSpec[][]
			{ 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_OBJ }, 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_OBJ, FunctionArgs.PARAM_FROM_INDEX }
			},
			null,
			new IndexOfFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		int idx = -1;
		
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{							
			Object obj  = args[1].evaluate(EC);
			// The start index is read only in the three-argument form. A negative start is raised
			// to 0. A start at or past the length skips the loop and leaves -1. For example,
			// ["a","b","a"] searched for "a" from 1 gives 2.
			int fromIndex = (argCount==3)? evalIntArg(EC,2):0;
			if (fromIndex<0) fromIndex = 0;
		
			if (obj!=null)
			{
				for(int i=fromIndex;i<array.length;i++)
					if (obj.equals(array[i]))
					{ idx = i; break; }
			}		
			else
			{
				// A null value cannot call equals, so this branch looks for the first null slot
				// instead.
				for(int i=fromIndex;i<array.length;i++)
					if (array[i]==null)					
					{ idx = i; break; }
			}		
		
		}
		return ArrayUtil.boxInt(idx);
	}	
}
