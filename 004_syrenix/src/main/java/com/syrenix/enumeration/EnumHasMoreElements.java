package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;

/**
 * (Enum e) returns Boolean
 * Has same behavior as java.util.Enumeration#hasMoreElements() method.
 * However if the Enumeration object is null this function returns <code>false</code>. 
 * Returns <code>true</code> if the enumeration contains more elements; 
 * <code>false</code> if its empty or the Enumeration object doesn't exist .
 * */
public final class EnumHasMoreElements extends BoolQuery {
	public static void registerHasMoreElements(final QueryFactory qf) {
		// The same implementation is registered under both "hasMoreElements" and "hasNext".
		qf.defineMany(new String[]{"hasMoreElements", "hasNext"}, 
				new ArgSpec[] {
                        FunctionArgs.PARAM_E,
                        }, null, null, new EnumHasMoreElements());
	}
	  
	/**
	 * Only checks for a next element and never takes one, so the Enumeration is not advanced.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
		final Enumeration e = (Enumeration)args[0].evaluate(context);
		// A null Enumeration is treated as empty.
		return (e != null && e.hasMoreElements()) ? Boolean.TRUE : Boolean.FALSE;
	}
}
