package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;

/**
 * <p>Returns the next element from the given enumeration, if it has
 * another, or <tt>null</tt> otherwise.</p>
 * <pre>
 * next(enum)
 * nextElement(enum)
 * </pre>
 */
public final class NextElement extends ArgumentQuery {
	
	public static void register(QueryRegistry reg)
	{
		reg.define(new String[]{"nextElement","next"},
			new ArgumentSpec[]{BuiltinParams.e}, null, null, new NextElement());
	}

	/**
	 * Consumes one element. A null or exhausted enumeration both give null, so a null element
	 * cannot be told from the end; test hasNext first.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) arguments[0].evaluate(ctx);
		return (enm != null && enm.hasMoreElements())?
			enm.nextElement() : null;
	}
}
