package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

/**
 *  An array function <code>minElement(Object a[])</code>. Returns minimal element in an array;
 *  null if an <code>a[]</code> is empty. </p>
 *  SEE ALSO <code>ArrayUtil.compare()</code>
 */

public final class MinElement extends FunctionBase
{
	public MinElement()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		MinElement function= new MinElement();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE};
		String names[]= {"a"};

		registry.defineMethodWithDefault(function, "minElement", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>minElement(Object a[])</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object min= null;
		Object a[]= (Object[]) arguments[0].evaluate(env);
		Object elem;

		// Scans from last to first. An element replaces min only if min compares higher, so ties
		// keep the higher-index element, e.g. [3, 3, 5] returns the 3 at index 1. An empty array
		// gives null.
		if (a == null) return null;
		int i= a.length;
		while (--i >= 0) 
		{
			elem= a[i];			
			if (min != null && ArrayUtil.compare(min, elem, false) <= 0) continue;
			min= elem;			
		}
		return min;
	}
}
