/*
 * Defines "isBlank", which accepts either a single string or an array and reports whether it holds
 * no non-blank text.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class IsBlankFunction extends BoolQuery
{
	public static void register(QueryFactory Factory)
	{		
	    // Two signatures; evaluate tells them apart by checking the runtime type of the argument.
	    Factory.defineRows("isBlank", 
			new ArgSpec[][]
			{ 
				{ FunctionArgs.PARAM_S }, 
				{ FunctionArgs.PARAM_STRINGS }
			},
			null,
			new IsBlankFunction());
	}

	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		Object obj = args[0].evaluate(EC);
		if (obj instanceof String)
			return (StringUtils.isBlank((String)obj))? Boolean.TRUE:Boolean.FALSE;
		
		// A non-string, non-null argument is treated as an array. Null elements and elements whose
		// toString is blank are ignored. For example, ["", null, " "] gives true, while [" ", "x"]
		// gives false. A null argument gives true.
		if (obj!=null)
		{
			Object[] elements = (Object[]) obj;
			int i = elements.length;
			while(--i>=0)
				if (elements[i]!=null && StringUtils.isNotBlank(elements[i].toString()))
					return Boolean.FALSE;			
		}
		return Boolean.TRUE;
	}	
}
