package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Keyed function <code>trim(String s)</code>. Functionality basically the same as 
 * the <code>java.lang.String.trim()</code>. There is an additional function with two boolean parameters, that
 * allows for left trimming and/or right trimming (both are default). </p>
 */

public final class Trim extends KeyedFunctionBase
{
	private final static String functionName = "trim";

	//
	// ------------------------ Constructors --------------------------------
	//

	public Trim()
	{
	}

	/**
	 * The one-argument form trims both ends. The three-argument form lets the caller choose each
	 * end separately.
	 */
	public static void register(FunctionRegistry registry)
	{
		Trim function= new Trim();			

		Class<?> params0[]= {STRING_TYPE};
		String names0[]= {"s"};
		registry.defineMethodWithDefault(function, functionName, null, params0, names0);

		Class<?> params1[]= {STRING_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE};
		String names1[]= {"s", "left", "right"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);
	}	

	// ---------------- Abstract methods implementations ---------------------

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		String s= (String) arguments[0].evaluate(env);
		// Plain String.trim() removes characters up to U+0020 from both ends.
		if (argumentCount == 1) return s.trim();
		boolean  left = evaluateBoolean(env, 1);
		boolean right = evaluateBoolean(env, 2);

		// Both flags call trim(), left only calls trimLeft, right only calls trimRight, and
		// neither returns s unchanged.
		return left?
				(right? s.trim() : StringUtils.trimLeading(s))
				: (right? StringUtils.trimTrailing(s) : s);
	}
}
