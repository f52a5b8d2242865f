package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Function <code>getElementMapKeys(elementMapId)</code>: enumerates the keys of the element map.
 */
public final class GetElementMapKeys extends ParamQuery
{
	public static void registerGetElementMapKeys(QueryFactory qfactory)
	{
		qfactory.defineDefault("getElementMapKeys",
			new ArgSpec[] { GomQueryNames.ELEMENT_MAP_ID_KEY },
			TemplateConstants.gomContextClasses, new GetElementMapKeys());
	}

	public GetElementMapKeys()
	{
		super(ENUMERATION_CLASS);
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		return qctx.requireElementIndex(args[0].evaluate(ctx)).keyEnumeration();
	}
}
