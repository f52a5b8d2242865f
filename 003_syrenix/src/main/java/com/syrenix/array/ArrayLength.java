package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Object function <code>length(Object a[])</code>. Returns a number of elements in the given array. Returns 0 if it is a
 * null object. </p>
 */

public final class ArrayLength extends ObjectFunctionBase
{
	public ArrayLength()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		ArrayLength function= new ArrayLength();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE};
		String names[]= {"a"};

		// Registered as "length" with an array parameter, separate from the string overload of the
		// same name.
		registry.defineMethodWithDefault(function, "length", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>length(Object a[])</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[]= (Object[]) arguments[0].evaluate(env);
		// A null array counts as length 0.
		return ArrayUtil.boxInt((a != null)? a.length : 0);
	}
}
