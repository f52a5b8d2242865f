package com.syrenix.query.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.StringUtils;
import com.syrenix.builtin.BuiltinParams;

import java.util.Vector;

/**
 * Implements "mergeStrings" function that takes a vector and produces a concatenated string of the vector
 * elements. Elements are converted to strings by calling object's toString() method.
 * An optional last delimiter is inserted before the last element instead of the ordinary delimiter.
 */
public final class MergeStringsFunction extends StringQuery {

	/**
	 * Three arities are registered: no delimiter, an ordinary delimiter, or an ordinary delimiter
	 * plus a last delimiter.
	 */
	public static void registerMergeStrings(QueryFactory registry) {
		
		registry.defineRows("mergeStrings",
			new ArgSpec[][] {
				{BuiltinParams.stringsValue},
				{BuiltinParams.stringsValue, BuiltinParams.delimiter},
				{BuiltinParams.stringsValue, BuiltinParams.delimiter, new ArgSpec("last_delimiter", STRING_CLASS)}},
			null, new MergeStringsFunction() );
	}
	

	
// Constructor 

	public MergeStringsFunction() { }
	
// Evaluation 
	
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		StringBuffer sb = new StringBuffer();
		Vector vector = (Vector)evalArg(ctx, 0);
		// A null vector gives an empty string, and the delimiter arguments are then never
		// evaluated.
		if (vector != null) {
			String delim = (argCount > 1)? evalStringArg(ctx, 1): StringUtils.EMPTY;
			int numAppended = 0; 
			int size = vector.size();
			if (argCount > 2) {
				// each element is held back until the next non-null one is found,
				// so that the last one can be preceded by the last delimiter
				String elem = null;
				Object obj;
				for (int i = 0; i < size; ++i) {
					if ((obj = vector.get(i)) != null) {
						// there is something "not null", use it as an element
						if (elem != null) {
							if (numAppended > 0)
								sb.append(delim);
							sb.append(elem);
							++numAppended;
						}
						elem = obj.toString();
					}
				}
				
				// Example with delimiter ", " and last delimiter " and ": [a, null, b, c] gives
				// "a, b and c". A single non-null element gets no delimiter at all.
				if (elem != null) {
					// there is a last valid element; if there was at least one element before it, append the last delimiter now
					if (numAppended > 0)
						sb.append(evalStringArg(ctx, 2));
					sb.append(elem);
				}						
			}
			else {
				Object obj;
				for (int i = 0; i < size; ++i) {
					// Null elements are skipped and take no delimiter, so [a, null, b] with "-"
					// gives "a-b".
					if ((obj = vector.get(i)) != null) {
						// there is something "not null", use it
						if (numAppended > 0)
							sb.append(delim);
						sb.append(obj.toString());
						++numAppended;
					}
				}
			}
		}
		return sb.toString();
	}
	
}
