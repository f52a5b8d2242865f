/*
 * Implements equalsIgnoreCase(str1, str2) by calling String.equalsIgnoreCase on the two evaluated
 * arguments.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Boolean function <code>equalsIgnoreCase(String str1, String str2)</code>. Same functionality as the
 * <code>java.lang.String.equalsIgnoreCase()</code> method. </p>
 */

public final class EqualsIgnoreCase extends BooleanFunctionBase
{
	//
	// ------------------------ Constructors --------------------------------
	//

	public EqualsIgnoreCase()
	{
	}

	public static void register(FunctionRegistry registry)
	{
		EqualsIgnoreCase function= new EqualsIgnoreCase();		
		Class params[]= {STRING_TYPE, STRING_TYPE};
		String names[]= {"str1", "str2"};

		registry.defineMethodWithDefault(function, "equalsIgnoreCase", null, params, names);			
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>equalsIgnoreCase(String s1, String s2)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		// Both arguments are evaluated in order. str1 must be non-null because the call is made on
		// it, while a null str2 yields FALSE. For example, "Abc" and "aBC" give TRUE.
		return ((String) arguments[0].evaluate(env)).
				equalsIgnoreCase((String) arguments[1].evaluate(env))? Boolean.TRUE : Boolean.FALSE;
	}
}
