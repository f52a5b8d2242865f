/*
 * Implements isEmpty(a), returning TRUE for an array that is null or has no elements.
 */
package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Boolean array function <code>isEmpty(Object a[])</code>. </p>
 */

public final class IsEmpty extends BooleanFunctionBase
{
	public IsEmpty()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		IsEmpty function= new IsEmpty();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE};
		String names[]= {"a"};

		registry.defineMethodWithDefault(function, "isEmpty", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>isEmpty(Object a[])</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[]= (Object[]) arguments[0].evaluate(env);			
		// A null array gives TRUE rather than failing. An array holding only nulls, such as
		// {null}, has length 1 and gives FALSE.
		return (a == null || a.length == 0)? Boolean.TRUE : Boolean.FALSE;
	}
}
