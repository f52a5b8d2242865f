package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * (Enum e) returns Integer
 * Calculates the number of elements in an Enumeration.
 * Returns 0 if the Enumeration object is null.
 * <pre>
 * <b>Examples:</b>
 * 
 * count (getAuthors(ISBNList));
 * </pre>    
 */ 
public final class EnumCount extends IntegerQuery {
	public static void registerCount(final QueryFactory qf) {
		qf.defineDefault ("count", new ArgSpec [] {
		    FunctionArgs.PARAM_E
		}, null, new EnumCount());
	}
	  
	/**
	 * Counting consumes the Enumeration, which cannot be iterated again afterwards.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
	    int count = 0;
    	final Enumeration e = (Enumeration) args[0].evaluate(context);
        // A null Enumeration gives 0, the same as an empty one.
        if (e != null)
	        while (e.hasMoreElements()) {
	        	count++;
	            e.nextElement();
	        }
        return ArrayUtil.boxInt(count);
	}
}
