package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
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
public final class NextElement extends ParamQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineMany(new String[]{"nextElement","next"},
			new ArgSpec[]{BuiltinParams.enumerationArg}, null, null, new NextElement());
	}

	/**
	 * Consumes one element. A null or exhausted enumeration both give null, so a null element
	 * cannot be told from the end; test hasNext first.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		return (enm != null && enm.hasMoreElements())?
			enm.nextElement() : null;
	}
}
