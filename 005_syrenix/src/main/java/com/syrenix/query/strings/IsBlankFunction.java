package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * Checks whether string is blank. When the specified argument is
 * an array, returns true if and only if all elements in the array store blank strings. Null arrays and null values
 * in the arrays are treated as blank.
 */
public final class IsBlankFunction extends BoolQuery {
	
	public static void registerIsBlank(QueryFactory registry) {
		registry.defineRows("isBlank",
				new ArgSpec[][] {
					{BuiltinParams.s},
					{BuiltinParams.stringsArg}},
				null, new IsBlankFunction());
	}
	
// Constructor 

	public IsBlankFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Object argOrArray = args[0].evaluate(ctx);
		// A string is checked directly. Any other non-null value is treated as an array.
		if (argOrArray instanceof String)
			return (StringUtils.isBlank((String)argOrArray))? Boolean.TRUE : Boolean.FALSE;
		
		if (argOrArray != null) {
			Object[] arr = (Object[])argOrArray;
			// scan the array from its tail
			for (int i = arr.length; --i >= 0;) {
				if (arr[i] != null && StringUtils.isNotBlank(arr[i].toString()))
					return Boolean.FALSE;
			}
		}
		
		return Boolean.TRUE;
	}
}
