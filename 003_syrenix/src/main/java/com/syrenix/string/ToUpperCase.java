package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;

/**
 * Keyed function <code>toUpperCase(String s)</code>. Same functionality as the
 * <code>java.lang.String.toUpperCase()</code> method. Uses the default locale. </p>
 */

public final class ToUpperCase extends KeyedFunctionBase
{
	//
	// ------------------------ Constructors --------------------------------
	//

	public ToUpperCase()
	{
	}

	/**
	 * Registers one overload, toUpperCase(s).
	 */
	public static void register(FunctionRegistry registry)
	{
		Class<?> params0[] = {STRING_TYPE};		
		String names0[] = new String[]{"s"};

		registry.defineMethodWithDefault(new ToUpperCase(), "toUpperCase", null, params0, names0);
	}	

	// ---------------- Abstract methods implementations ---------------------

// <code>toUpperCase(String s)</code>

	public Object evaluate(ExecutionContext env) throws SyreNixException
	{
		// toUpperCase() without a Locale uses the default locale, so results can differ between
		// machines. In a Turkish locale, for example, "i" maps to a dotted capital.
		return ((String) arguments[0].evaluate(env)).toUpperCase();
	}
}
