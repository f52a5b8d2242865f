/*
 * Defines "search", which returns the index of the first array element that an acceptance query
 * approves. Before each test the element is assigned to a variable so the query can inspect it. An
 * optional start index is supported. The result is -1 for a null array, a null query, or no match.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class SearchFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{
		// Two signatures; the optional fourth argument is the start index.
		Factory.defineRows("search", 
			new ArgSpec[][]
			{ 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_ELEM_VAR, FunctionArgs.PARAM_ACCEPT_QUERY }, 
			 { FunctionArgs.PARAM_A, FunctionArgs.PARAM_ELEM_VAR, FunctionArgs.PARAM_ACCEPT_QUERY, FunctionArgs.PARAM_FROM_INDEX }
			},
			null,
			new SearchFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		int idx = -1;
		
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{																	
			// The variable and the acceptance query are evaluated once and reused on every
			// element.
			FlexVar var = (FlexVar) args[1].evaluate(EC);
			FlexQuery accept = (FlexQuery) args[2].evaluate(EC);
			if (accept!=null)
			{
				int fromIndex;			
				// A negative start index is raised to 0. A start past the end skips the loop and
				// leaves -1.
				if (argCount>3)
				{
					fromIndex = evalIntArg(EC,3);
					if (fromIndex<0)
						fromIndex=0;
				}
				else
					fromIndex = 0;
			
				for(int i=fromIndex;i<array.length;i++)
				{
					// The variable must be set before EC.test runs, or the query would see the
					// previous element. For example, with [3, 8, 5] and a query accepting values
					// above 4, the result is 1.
					if (var!=null)
						var.setValue(array[i]);
					if (EC.test(accept))
						{ idx=i; break; }
				}			
			
			}
		
		}
		
		return ArrayUtil.boxInt(idx);		
	}	
}
