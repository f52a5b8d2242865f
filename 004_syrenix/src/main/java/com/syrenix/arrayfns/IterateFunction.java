/*
 * Defines "iterate", which walks an array in order. Before each step it assigns the current
 * element to a variable and then evaluates a step query for its side effects. It returns the
 * number of elements visited, which is 0 for a null array.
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

public final class IterateFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineDefault(
			"iterate",
			new ArgSpec[] { FunctionArgs.PARAM_A, FunctionArgs.PARAM_STEP_VAR, FunctionArgs.PARAM_STEP_QUERY },
			null,
			new IterateFunction());		
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		int count = 0;
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{				
			// The variable and the step query are fetched once, before the loop, and reused for
			// every element.
			FlexVar var = (FlexVar) args[1].evaluate(EC);
			FlexQuery step = (FlexQuery) args[2].evaluate(EC);
			final int n = array.length;
			for(int i=0;i<n;i++)
			{							
				// The count rises for each element even when the variable or the step is null, so
				// the result always equals the array length.
				++count;
				// The variable is assigned before the step runs, so the step sees the current
				// element.
				if (var!=null)
					var.setValue(array[i]);
				if (step!=null)
					EC.evaluateQuery(step);				
			}
		}
		
		return ArrayUtil.boxInt(count);
	}	
}
