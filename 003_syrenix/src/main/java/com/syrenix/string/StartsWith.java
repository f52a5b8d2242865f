package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;

/**
 * Boolean function <code>startsWith(String s, String preffix)</code> or
 * <code>startsWith(String s, String preffix, int toffset)</code>. Same functionality as the
 * <code>java.lang.String.startsWith()</code> method. </p>
 */

public final class StartsWith extends BooleanFunctionBase
{
	private final static String functionName = "startsWith";
	
	//
	// ------------------------ Constructors --------------------------------
	//

	public StartsWith()
	{
	}

	/**
	 * One shared instance is registered under four signatures. The prefix may be a single string
	 * or an array of prefixes, with an optional start offset.
	 */
	public static void register(FunctionRegistry registry)
	{
		StartsWith function = new StartsWith();

		Class<?> params0[] = {STRING_TYPE, STRING_TYPE};		
		String names0[] = new String[]{"str", "prefix"};
		registry.defineMethodWithDefault(function, functionName, null, params0, names0);

		Class<?> params1[] = {STRING_TYPE, OBJECT_ARRAY_TYPE};		
		String names1[] = new String[]{"str", "prefixes"};
		registry.defineMethodWithDefault(function, functionName, null, params1, names1);

		Class<?> params2[] = {STRING_TYPE, STRING_TYPE, INTEGER_TYPE};		
		String names2[] = new String[]{"str", "prefix", "toffset"};
		registry.defineMethodWithDefault(function, functionName, null, params2, names2);

		Class<?> params3[] = {STRING_TYPE, OBJECT_ARRAY_TYPE, INTEGER_TYPE};		
		String names3[] = new String[]{"str", "prefixes", "toffset"};
		registry.defineMethodWithDefault(function, functionName, null, params3, names3);
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>startsWith(String s, String preffix)</code> ("prefix" may be an object* array) or
// <code>startsWith(String s, String preffix, int toffset)</code> ("prefix" may be an object* array)

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		String str = (String) arguments[0].evaluate(env);
		Object prefix = arguments[1].evaluate(env);
		if (str == null)
			return Boolean.FALSE;

		// A String prefix is tested directly. Any other non-null value is cast to an array of
		// prefixes.
		if (prefix instanceof String) {
			if (str.startsWith((String) prefix, (argumentCount == 3)?evaluateInt(env, 2)
					: 0))
				return Boolean.TRUE;
		}
		else if (prefix != null)
		{
			Object[] aprefixes = (Object[])prefix;
			// The offset is read once before the loop, not once per element. With only two
			// arguments, matching starts at 0.
			int toffset = (argumentCount == 3)? evaluateInt(env, 2) : 0;		
			for (int i=0; i < aprefixes.length; i++) {
				prefix = aprefixes[i];
				// Null elements are skipped and others are compared by toString(). The first match
				// returns true, e.g. str "foobar" with prefixes ["x", "foo"] gives true.
				if (prefix != null && str.startsWith(prefix.toString(), toffset))
					return Boolean.TRUE;
			}
		}
		// A null prefix, an empty array or no match gives false.
		return Boolean.FALSE;
	}
}
