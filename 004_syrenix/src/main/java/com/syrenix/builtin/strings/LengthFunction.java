/*
 * Defines a string-length function, returning the character count as a boxed integer.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

public final class LengthFunction extends IntegerQuery
{
	public static void register(QueryFactory Factory)
	{		
	    // A single instance is registered under both names "len" and "length" with the same
	    // signature.
	    Factory.defineMany(
			new String[] {"len", "length"}, 
	    	new ArgSpec[] { FunctionArgs.PARAM_S }, 
			null, null, 
			new LengthFunction());
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		// The string is dereferenced directly, so a null argument is not tolerated here.
		return ArrayUtil.boxInt( ((String)args[0].evaluate(EC)).length() );
	}
}
