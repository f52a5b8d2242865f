package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function <code>dup(String s, int num)</code>. </p>
 */

public final class Dup extends KeyedFunctionBase
{
	public Dup()
	{		
	}

	/**
	 * Registers dup(s, num). The count handling, including zero or negative values, is left to
	 * StringUtils.repeat.
	 */
	public static void register(FunctionRegistry registry)
	{
		Dup function= new Dup();		
		Class<?> params0[]= {STRING_TYPE, INTEGER_TYPE};
		String names0[]= {"s", "num"};

		registry.defineMethodWithDefault(function, "dup", null, params0, names0);
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>dup(String s, int num)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		return StringUtils.repeat(evaluateString(env, 0), evaluateInt(env, 1));
	}
}
