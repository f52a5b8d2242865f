package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;

/**
 * This function applies the following algorithm:
 * <code>
 * if enum has next element
 *   return next element.
 * else
 * return null
 * end if
 * </code>
 * */
public final class EnumNextElement extends ParamQuery {
	public static void registerNextElement(final QueryFactory qf) {
		// The same implementation is registered under both "nextElement" and "next".
		qf.defineMany(new String[]{"nextElement", "next"}, 
				new ArgSpec[] {
                        FunctionArgs.PARAM_E,
                        }, null, null, new EnumNextElement());
	}
	  
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
    	final Enumeration e = (Enumeration)args[0].evaluate(context);
        // null comes back for a null Enumeration, an exhausted one, and a null element alike. Test
        // hasNext first to tell them apart.
        return (e != null && e.hasMoreElements()) ? e.nextElement() : null;
	}
}
