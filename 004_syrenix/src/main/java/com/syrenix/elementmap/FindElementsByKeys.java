package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Function <code>findElementsByKeys(elementMapId, keys [, filterQuery])</code>: enumerates the
 * elements stored in the element map under any of the keys; with a filter query only those for
 * which it is true.
 */
public final class FindElementsByKeys extends ParamQuery
{
	public static void registerFindElementsByKeys(QueryFactory qfactory)
	{
		qfactory.defineRowsWith("findElementsByKeys",
			new ArgSpec[][] {
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEYS_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEYS_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEYS_KEY, GomQueryNames.FILTER_QUERY_INT_KEY }
			},
			new int[] { 0, 0, 3 },
			TemplateConstants.gomContextClasses,
			new FindElementsByKeys());
	}

	public FindElementsByKeys()
	{
		super(ENUMERATION_CLASS);
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object[] keys = (Object[])args[1].evaluate(ctx);
		FlexQuery filter = (argCount > 2) ? (FlexQuery)args[2].evaluate(ctx) : null;
		return emap.elementsForKeysFiltered(qctx, keys, filter);
	}
}
