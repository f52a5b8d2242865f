/*
 * Implements containsIgnoreCase(strings, str), a case-insensitive membership test that compares
 * each array element through its toString form.
 */
package com.syrenix.array;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.StringUtils;

/**
 * Boolean function <code>containsIgnoreCase(String array[], String str)</code>.
 * null elements of the array are treated as empty strings.</p>
 */

public final class ContainsIgnoreCase extends BooleanFunctionBase
{
	public ContainsIgnoreCase()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		ContainsIgnoreCase function= new ContainsIgnoreCase();		
		Class<?> params[]= {OBJECT_ARRAY_TYPE, STRING_TYPE};
		String names[]= {"strings", "str"};

		registry.defineMethodWithDefault(function, "containsIgnoreCase", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>containsIgnoreCase(String strings[], String str)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object a[]= (Object[]) arguments[0].evaluate(env);
		
		// A null array answers FALSE, and str is then never evaluated.
		if (a != null)
		{			
			String str= (String) arguments[1].evaluate(env);		
			// A null str is replaced by the same StringUtils.EMPTY value that stands in for null
			// elements, so a null str matches a null element.
			if (str == null)
				str= StringUtils.EMPTY;
			Object element;
			
			for (int i= a.length; --i >= 0; ) 
			{
				element= a[i];		
				// Elements that are not strings still compare through toString; for example, an
				// Integer 5 element matches str "5". The first match found scanning from the end
				// returns TRUE.
				if (str.equalsIgnoreCase((element != null)? element.toString() : StringUtils.EMPTY))
					return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
}
