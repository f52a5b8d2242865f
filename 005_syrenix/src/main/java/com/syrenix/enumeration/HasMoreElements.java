package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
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
	
	public static void register(QueryRegistry reg)
	{
		reg.define(new String[]{"hasMoreElements","hasNext"},
			new ArgumentSpec[]{BuiltinParams.e}, null, null, new HasMoreElements());
	}

	/**
	 * Consumes nothing. A null enumeration reads as FALSE, the same as an exhausted one.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) arguments[0].evaluate(ctx);
		return (enm != null && enm.hasMoreElements())?
			Boolean.TRUE : Boolean.FALSE;
	}
}
