package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Object function <code>indexOf(Object a[], Object obj)</code> or <code>indexOf(Object a[], Object obj, int fromIndex)</code>. 
 * Returns the index of the object <code>obj</code> of the array <code>a[]</code>, or -1 if the object is not found.
 * </p>
 */

public final class IndexOf extends ObjectFunctionBase
{	
	private final static String functionName = "indexOf";
	//
	// ------------------------ Constructors --------------------------------
	//

	public IndexOf()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		IndexOf function = new IndexOf();

		String names[]= {"a", "obj"};

		Class<?> params0[] = {OBJECT_ARRAY_TYPE, OBJECT_TYPE};		
		registry.defineMethodWithDefault(function, functionName, null, params0, names);

		Class<?> params1[] = {OBJECT_ARRAY_TYPE, OBJECT_TYPE, INTEGER_TYPE};		
		String names1[]= {"a", "obj", "fromIndex"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);		
	}

	// ---------------- Abstract methods implementations ---------------------

// <code>indexOf(Object a[], Object obj)</code>
// <code>indexOf(Object a[], Object obj, int fromIndex)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[] = (Object[]) arguments[0].evaluate(env);
		// A null array yields null, not -1.
		if (a == null) return null;
		int index = -1;
		Object obj= arguments[1].evaluate(env);

		// fromIndex defaults to 0. A fromIndex at or past the end skips the loop and gives -1.
		int fromIndex= (argumentCount == 3)? evaluateInt(env, 2) : 0;
		if (fromIndex < 0) fromIndex= 0;
		int len= a.length;

		if (obj != null)
		{
			// Searches forward with equals() and stops at the first match, e.g. [x, y, x] for x
			// from index 1 gives 2.
			for (int i= fromIndex; i < len; i++)
				if (obj.equals(a[i]))
				{ index= i; break; }
		}
		else 
		{
			// A null obj is found by identity, matching only null entries.
			for (int i= fromIndex; i < len; i++)
				if (a[i] == null)
				{ index= i; break; }
		}
		return ArrayUtil.boxInt(index);
	}
}
