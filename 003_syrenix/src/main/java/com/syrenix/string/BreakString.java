/*
 * Implements breakString, which splits a string into a String array. Three signatures are
 * registered: a single delimiter string, the same with a trimSpaces flag, and an array of
 * delimiters with the flag. evaluate chooses StringUtils.splitOnString or splitOnAny from the
 * runtime type of the delimiter argument.
 */
package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.StringUtils;

/**
 * Breaks a string into array of strings.</p>
 */

public final class BreakString extends FunctionBase
{
	private final static String functionName = "breakString";

	public BreakString()
	{
		// Declares String[] as the result type.
		super(String[].class);
	}

	public static void register(FunctionRegistry registry)
	{
		BreakString function= new BreakString();

		Class params0[]= {STRING_TYPE, STRING_TYPE};
		String names0[]= {"str", "delimiter"};
		registry.defineMethodWithDefault(function, functionName, null, params0, names0);

		Class params1[]= {STRING_TYPE, STRING_TYPE, BOOLEAN_TYPE};
		String names1[]= {"str", "delimiter", "trimSpaces"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);		

		Class params2[]= {STRING_TYPE, OBJECT_ARRAY_TYPE,  BOOLEAN_TYPE};
		String names2[]= {"str", "delimiters", "trimSpaces"};
		registry.defineMethodWithDefault(function, functionName, null, params2, names2);
	}

	// ---------------- Abstract methods implementations ---------------------

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		String s= evaluateString(env, 0);
		Object delimiter= evaluateArgument(env, 1);
		// With only two arguments, trimSpaces defaults to false.
		boolean trimSpaces= (argumentCount > 2)? evaluateBoolean(env, 2) : false;

		// Any delimiter that is not a String is cast to Object[] and sent to splitOnAny, including
		// a null delimiter. For example, {",", ";"} goes to splitOnAny, while "," goes to
		// splitOnString.
		return (delimiter instanceof String)?
				StringUtils.splitOnString(s, (String) delimiter, trimSpaces)
				: StringUtils.splitOnAny(s, (Object[]) delimiter, trimSpaces);
	}
}
