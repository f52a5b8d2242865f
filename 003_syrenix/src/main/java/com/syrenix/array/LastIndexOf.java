package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Object function <code>lastIndexOf(Object a[], Object obj)</code> or <code>lastIndexOf(Object a[], Object obj, 
 * int fromIndex)</code>. 
 * Returns the index of the object <code>obj</code> of the array <code>a[]</code>, or -1 if the object is not found.
 * </p>
 */

public final class LastIndexOf extends ObjectFunctionBase
{	
	private final static String functionName = "lastIndexOf";
	
	//
	// ------------------------ Constructors --------------------------------
	//

	public LastIndexOf()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		LastIndexOf function = new LastIndexOf();

		String names[]= {"a", "obj"};

		Class<?> params0[] = {OBJECT_ARRAY_TYPE, OBJECT_TYPE};		
		registry.defineMethodWithDefault(function, functionName, null, params0, names);

		Class<?> params1[] = {OBJECT_ARRAY_TYPE, OBJECT_TYPE, INTEGER_TYPE};		
		String names1[]= {"a", "obj", "fromIndex"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);		
	}

	// ---------------- Abstract methods implementations ---------------------

// <code>lastIndexOf(Object a[], Object obj)</code>
// <code>lastIndexOf(Object a[], Object obj, int fromIndex)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[] = (Object[]) arguments[0].evaluate(env);
		// A null array yields null, not -1.
		if (a == null) return null;
		int index = -1;
		Object obj= arguments[1].evaluate(env);

		int fromIndex;
		if (argumentCount == 3)
		{
			fromIndex= evaluateInt(env, 2);
			// A fromIndex past the end is clamped to the last index, e.g. length 3 with fromIndex
			// 10 searches from 2. A negative fromIndex or an empty array skips the loop and gives
			// -1.
			if (fromIndex >= a.length) fromIndex= a.length - 1;
		}
		else fromIndex= a.length - 1;

		if (obj != null)
		{
			// Searches backward with equals(), so the first hit is the last occurrence at or
			// before fromIndex, e.g. [x, y, x] for x from 1 gives 0.
			for (int i= fromIndex; i >= 0; i--)
				if (obj.equals(a[i]))
				{ index= i; break; }
		}
		else 
		{
			// A null obj is found by identity, matching only null entries.
			for (int i= fromIndex; i >= 0; i--)
				if (a[i] == null)
				{ index= i; break; }
		}
		return ArrayUtil.boxInt(index);
	}
}
