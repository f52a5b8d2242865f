package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 *  Object function <code>iterate(Object a[], stepVar, stepQuery)</code>. Returns the number of
 *  iterated elements. Parameters:</p>
 *  <ul>
 * 	 <li><code>a[]</code> - an array of elements to iterate</li>
 *   <li><code>stepVar</code> - a <code>FlexQuery</code> variable</li>
 *   <li><code>stepQuery</code> - flex query that is evaluated for each element of the array.</li>
 *  </ul>
 * <p>At each step, value for <code>stepVar</code> variable is set to the 'current' element of the array.</p>
 */
public final class Iterate extends ObjectFunctionBase
{
	public Iterate()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		Iterate function= new Iterate();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE, FLEX_VAR_TYPE, FLEX_QUERY_TYPE};
		String names[]= {"a", "stepVar", "stepQuery"};

		registry.defineMethodWithDefault(function, "iterate", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>iterate(Object a[], stepVar, stepQuery)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[]= (Object[]) arguments[0].evaluate(env);
		// The variable and query objects are obtained once, before the loop, and reused for every
		// element.
		FlexVar stepVar= (FlexVar) arguments[1].evaluate(env);
		FlexQuery stepQuery= (FlexQuery) arguments[2].evaluate(env);

		int n= 0;
		// n grows for every element even when stepVar or stepQuery is null, so the result always
		// equals a.length (zero when a is null).
		for (int i= 0, len= a == null ? 0 : a.length; i < len; i++)
		{
			n++;

			// The variable is set before the query runs, so each step sees the current element.
			// Nothing here resets it after the loop.
			if (stepVar != null) stepVar.setValue(a[i]);
			// The query's result is discarded, and only its side effects count.
			if (stepQuery != null) env.evaluateQuery(stepQuery);
		}

		return ArrayUtil.boxInt(n);		
	}
}
