package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Function <code>elementAt(Object a[], int index)</code>. Returns an element at the given index; index starts with 0.
 * Returns null if the index is illegal. If the given array is a <code>null</code> object, a null reference is returned.
 *  </p>
 */

public final class ElementAt extends FunctionBase
{
	public ElementAt()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		ElementAt function= new ElementAt();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE,  INTEGER_TYPE};
		String names[]= {"a", "index"};

		registry.defineMethodWithDefault(function, "elementAt", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>elementAt(Object a[], int index)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[] = (Object[]) arguments[0].evaluate(env);
		// A null array returns null before the index is evaluated.
		if (a == null) return null;
		int index = evaluateInt(env, 1);
		// An out-of-range index gives null rather than an exception. A stored null element gives
		// the same result.
		return (index >= 0 && index < a.length)? a[index] : null;
	}
}
