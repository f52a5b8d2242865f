/*
 * Defines "containsIgnoreCase", which tests whether any array element's text equals a search
 * string regardless of case. It takes an array and a string, and a null array gives false.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class ContainsIgnoreCaseFunction extends BoolQuery
{
	public static void register(QueryFactory Factory)
	{
		Factory.defineDefault(
			"containsIgnoreCase",
			new ArgSpec[] { FunctionArgs.PARAM_STRINGS, FunctionArgs.PARAM_STR },
			null,
			new ContainsIgnoreCaseFunction());		
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object[] array = (Object[]) args[0].evaluate(EC);
		if (array!=null)
		{
			String str = (String) args[1].evaluate(EC);
			// A null search string is treated as empty. Because of that, a null search matches a
			// null element. For example, ["Abc", null] searched with null gives true through the
			// null slot. Searched with "ABC" it gives true through "Abc".toString().
			if (str==null) str = StringUtils.EMPTY;
			int i = array.length;
			// A null element matches only an empty search string. Other elements are compared by
			// toString, ignoring case.
			while(--i>=0)				
				if (array[i]==null)
					{ if (str.equalsIgnoreCase(StringUtils.EMPTY)) return Boolean.TRUE; }
				else if (str.equalsIgnoreCase(array[i].toString()))
					return Boolean.TRUE;
		}		
		return Boolean.FALSE;
	}	
}
