package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.app.StringUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Implements "mergeStrings" string function that accepts an array of objects and produces a concatenated string
 * of the array elements. String representation is obtained by calling object's toString() method.
 * When applied to an array of strings, the function actually produces a joined string. 
 * 
 */
public final class ArrayMergeStringsFunction extends StringQuery {

	public static void registerArrayMergeStrings(QueryRegistry registry) {
		
		// One instance serves both mergeStrings and toString. It reads only the argument count and
		// values, never the name it was called by.
		ArrayMergeStringsFunction mergeStrings = new ArrayMergeStringsFunction();

		// allows to use mergeStrings(... ) to convert array elements to strings
		registry.register("mergeStrings",
				new ArgumentSpec[][] {
					{BuiltinParams.stringsArg},
					{BuiltinParams.stringsArg, BuiltinParams.delimiter}},
				null, mergeStrings);
		
		// allows to use toString(... ) to convert array elements to strings
		registry.register("toString",
			new ArgumentSpec[] {BuiltinParams.array, BuiltinParams.delimiter},
			3, null,
			mergeStrings);
	}
	

	
// Constructor 

	public ArrayMergeStringsFunction() { }
	
// Evaluation 
	
	public Object evaluate(QueryContext ctx) throws SyreNixException {
		StringBuffer sb = new StringBuffer();
		Object[] items = (Object[])evaluateArgument(ctx, 0);
		if (items != null) {
			// The delimiter defaults to empty, so ["a", "b"] gives "ab".
			String delim = (argCount > 1)? evaluateStringArgument(ctx, 1): StringUtil.EMPTY_STRING;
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
