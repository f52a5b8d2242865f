package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;

/**
 * <p>Checks if the given enumeration has at least one more element.
 * Returns TRUE if so, FALSE otherwise.</p>
 * <pre>
 * hasNext(e)
 * hasMoreElements(e)
 * </pre>
 */
public final class HasMoreElements extends BoolQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineMany(new String[]{"hasMoreElements","hasNext"},
			new ArgSpec[]{BuiltinParams.enumerationArg}, null, null, new HasMoreElements());
	}

	/**
	 * Consumes nothing. A null enumeration reads as FALSE, the same as an exhausted one.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		return (enm != null && enm.hasMoreElements())?
			Boolean.TRUE : Boolean.FALSE;
	}
}
