package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

/**
 * Implements "mergeStrings" string function that accepts an array of objects and produces a concatenated string
 * of the array elements. String representation is obtained by calling object's toString() method.
 * When applied to an array of strings, the function actually produces a joined string. 
 * 
 */
public final class ArrayMergeStringsFunction extends StringQuery {

	public static void registerArrayMergeStrings(QueryFactory registry) {
		
		// One instance serves both mergeStrings and toString. It reads only the argument count and
		// values, never the name it was called by.
		ArrayMergeStringsFunction mergeStrings = new ArrayMergeStringsFunction();

		// allows to use mergeStrings(... ) to convert array elements to strings
		registry.defineRows("mergeStrings",
				new ArgSpec[][] {
					{BuiltinParams.stringsArg},
					{BuiltinParams.stringsArg, BuiltinParams.delimiter}},
				null, mergeStrings);
		
		// allows to use toString(... ) to convert array elements to strings
		registry.define("toString",
			new ArgSpec[] {BuiltinParams.arrayArg, BuiltinParams.delimiter},
			3, null,
			mergeStrings);
	}
	

	
// Constructor 

	public ArrayMergeStringsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		StringBuffer sb = new StringBuffer();
		Object[] items = (Object[])evalArg(ctx, 0);
		if (items != null) {
			// The delimiter defaults to empty, so ["a", "b"] gives "ab".
			String delim = (argCount > 1)? evalStringArg(ctx, 1): StringUtils.EMPTY;
			Object obj;
			int numAppended = 0; 
			for (int i = 0; i < items.length; ++i) {
				// Null elements are skipped without a delimiter, so ["a", null, "b"] with ","
				// gives "a,b". A null array gives "".
				if ((obj = items[i]) != null) {
					if (numAppended > 0)
						sb.append(delim);
					sb.append(obj.toString());
					++numAppended;
				}
			}
		}
		return sb.toString();
	}
	
}
