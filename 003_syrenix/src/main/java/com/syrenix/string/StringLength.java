/*
 * Implements the string length function under two names, len and length, with a single String
 * parameter.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;

/**
 * Object function <code>len(String s)</code>, <code>length(String s)</code>. Same functionality as the
 * <code>java.lang.String.length()</code> method. </p>
 */

public final class StringLength extends ObjectFunctionBase
{
	public StringLength()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		Class<?> params[]= {STRING_TYPE};
		String names[]= {"s"}, aliases[]= {"len", "length"};

		// One instance is passed together with both aliases, so len and length share a single
		// evaluate.
		registry.defineMethods(new StringLength(), aliases, null, params, names, null);		
	}	
	
	// ---------------- Abstract methods implementations ---------------------

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		// The argument is cast to String, and String.length gives the count of UTF-16 chars, which
		// is boxed through ArrayUtil.boxInt. For example, "abc" gives 3.
		return ArrayUtil.boxInt(((String) arguments[0].evaluate(env)).length());
	}
}
