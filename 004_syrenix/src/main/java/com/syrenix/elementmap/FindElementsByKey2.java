package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.api.flexquery.ParamQuery;

/**
 * Function <code>findElementsByKey(elementMapId, key [, filterQuery])</code>: enumerates the
 * elements stored in the element map under the key, in the order they were added; with a filter
 * query only those for which it is true.
 */
public final class FindElementsByKey2 extends ParamQuery
{
	public static void registerFindElementsByKey(QueryFactory qfactory)
	{
		qfactory.defineRowsWith("findElementsByKey",
			new ArgSpec[][] {
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEY_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEY_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEY_KEY, GomQueryNames.FILTER_QUERY_INT_KEY }
			},
			new int[] { 0, 0, 3 },
			TemplateConstants.gomContextClasses,
			new FindElementsByKey2());
	}

	public FindElementsByKey2()
	{
		super(ENUMERATION_CLASS);
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		// The map id is evaluated on every call; a missing map is an error.
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object key = args[1].evaluate(ctx);
		FlexQuery filter = (argCount > 2) ? (FlexQuery)args[2].evaluate(ctx) : null;
		return emap.elementsFiltered(qctx, key, filter);
	}
}
