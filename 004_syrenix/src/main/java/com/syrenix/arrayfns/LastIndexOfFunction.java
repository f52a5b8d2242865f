/*
 * Defines "lastIndexOf", which searches an array backwards for a value. By default it starts at
 * the last element; an optional start index can move that point. It returns -1 when nothing
 * matches or the array is null.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class LastIndexOfFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineRows("lastIndexOf", 
			new ArgSpec[][]
			{ 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_OBJ }, 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_OBJ, FunctionArgs.PARAM_FROM_INDEX }
			},
			null,
			new LastIndexOfFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		int idx = -1;
		
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{														
			Object obj  = args[1].evaluate(EC);
			// In the three-argument form, a start past the end is lowered to the last index. A
			// negative start makes the loop skip, giving -1. For example, ["a","b","a"] searched
			// for "a" from 1 gives 0.
			int fromIndex;			
			if (argCount==3)
			{
				fromIndex = evalIntArg(EC,2);
				if (fromIndex>=array.length)
					fromIndex=array.length-1;
			}
			else
				fromIndex = array.length - 1;
		
			if (obj!=null)
			{
				for(int i=fromIndex;i>=0;--i)
					if (obj.equals(array[i]))
					{ idx = i; break; }
			}		
			else
			{
				// A null value is matched by identity against null slots.
				for(int i=fromIndex;i>=0;--i)
					if (array[i]==null)					
					{ idx = i; break; }
			}		
		
		}
		
		return ArrayUtil.boxInt(idx);		
	}	
}
