package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

/**
 *  An array function <code>maxElement(Object a[])</code>. Returns maximal element in an array;
 *  null if an <code>a[]</code> is empty. </p>
 *  SEE ALSO <code>ArrayUtil.compare()</code>
 */

public final class MaxElement extends FunctionBase
{
	public MaxElement()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		MaxElement function= new MaxElement();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE};
		String names[]= {"a"};

		registry.defineMethodWithDefault(function, "maxElement", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>maxElement(Object a[])</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object max= null;
		Object a[]= (Object[]) arguments[0].evaluate(env);
		Object elem;

		// Scans from last to first. An element replaces max only if max compares lower, so ties
		// keep the higher-index element, e.g. [3, 5, 5] returns the 5 at index 2. An empty array
		// gives null.
		if (a == null) return null;
		int i= a.length;
		while (--i >= 0) 
		{
			elem= a[i];			
			if (max != null && ArrayUtil.compare(max, elem, false) >= 0) continue;
			max= elem;			
		}
		return max;
	}
}
