/*
 * Implements the boolean contains(a, elem) function, which scans the array for an element matching
 * elem and answers TRUE on the first match.
 */
package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Boolean array function <code>contains(Object a[], Object elem)</code>. </p>
 */

public final class Contains extends BooleanFunctionBase
{
	// ------------------------ Constructors --------------------------------

	public Contains()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		Contains function= new Contains();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE, OBJECT_TYPE};
		String names[]= {"a", "elem"};

		registry.defineMethodWithDefault(function, "contains", null, params, names);			
	}	

// ---------------- Abstract methods implementations ---------------------

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[] = (Object[]) arguments[0].evaluate(env);

		// A null array gives FALSE without elem being evaluated.
		if (a != null)
		{			
			Object elem= arguments[1].evaluate(env);			

			int i= a.length;
			// The scan runs from the last index down. A non-null elem is matched with equals. A
			// null elem matches only null slots, so no method is called on a null reference. For
			// example, {1, null} with elem null gives TRUE.
			if (elem != null) {
				while (--i >= 0) if (elem.equals(a[i])) return Boolean.TRUE;
			}
			else {
				while (--i >= 0) if (a[i] == null)      return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

}
