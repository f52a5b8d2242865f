package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Function <code>checkElementsByKeys(elementMapId, keys [, filterQuery])</code>: whether the
 * element map holds any element under any of the keys; with a filter query any for which it is
 * true.
 */
public final class CheckElementsByKeys extends BoolQuery
{
	public static void registerCheckElementsByKeys(QueryFactory qfactory)
	{
		qfactory.defineRows("checkElementsByKeys",
			new ArgSpec[][] {
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEYS_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEYS_KEY, GomQueryNames.FILTER_QUERY_KEY }
			},
			TemplateConstants.gomContextClasses,
			new CheckElementsByKeys());
	}

	public CheckElementsByKeys()
	{
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object[] keys = (Object[])args[1].evaluate(ctx);
		FlexQuery filter = (argCount > 2) ? (FlexQuery)args[2].evaluate(ctx) : null;
		return emap.existsForKeysFiltered(qctx, keys, filter) ? Boolean.TRUE : Boolean.FALSE;
	}
}
