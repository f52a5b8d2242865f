/*
 * Implements isBlank for either a single string or an array of values. One evaluate serves both
 * registered signatures by checking the runtime type of the argument.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.StringUtils;

/**
 * Boolean function <code>isBlank(String s)</code>, "blankness" of a string is defined by <code>StringUtils.isBlank()</code>.
 * </p>
 */

public final class IsBlank extends BooleanFunctionBase
{
	private final static String functionName = "isBlank";

	//
	// ------------------------ Constructors --------------------------------
	//

	public IsBlank()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		IsBlank function = new IsBlank();

		Class<?> params0[] = {STRING_TYPE};		
		String names0[] = new String[]{"s"};
		registry.defineMethodWithDefault(function, functionName, null, params0, names0);

		Class<?> params1[] = {OBJECT_ARRAY_TYPE};		
		String names1[] = new String[]{"strings"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>isBlank(String s)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		Object arg = arguments[0].evaluate(env);

		if (arg instanceof String) {
			// For a single string, blankness is decided entirely by StringUtils.isBlank.
			return StringUtils.isBlank((String) arg)? Boolean.TRUE : Boolean.FALSE;
		}
		else if (arg != null)
		{
			// Any other non-null argument is cast to Object[]. The result is TRUE only when no
			// element has a non-blank toString. Null elements are skipped, so {null} or an empty
			// array gives TRUE.
			Object[] aprefixes = (Object[])arg;
			
			// Scans from the last element and returns FALSE at the first non-blank one.
			for (int i=aprefixes.length; --i >= 0;) {
				arg = aprefixes[i];
				if (arg != null && StringUtils.isNotBlank(arg.toString()))
					return Boolean.FALSE;
			}
		}
		// This line is also reached for a null argument, so isBlank(null) is TRUE.
		return Boolean.TRUE;
	}
}
