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
 * Function <code>checkElementsByKey(elementMapId, key [, filterQuery])</code>: whether the element
 * map holds any element under the key; with a filter query any for which it is true.
 * (<code>checkElementByKey(elementMapId, key, element)</code> is CheckElementByCachedKey.)
 */
public final class CheckElementByKey extends BoolQuery
{
	public static void registerCheckElementByKey(QueryFactory qfactory)
	{
		qfactory.defineRows("checkElementsByKey",
			new ArgSpec[][] {
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEY_KEY },
				{ GomQueryNames.ELEMENT_MAP_ID_KEY, GomQueryNames.KEY_KEY, GomQueryNames.FILTER_QUERY_KEY }
			},
			TemplateConstants.gomContextClasses,
			new CheckElementByKey());
	}

	public CheckElementByKey()
	{
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object key = args[1].evaluate(ctx);
		FlexQuery filter = (argCount > 2) ? (FlexQuery)args[2].evaluate(ctx) : null;
		return emap.existsFiltered(qctx, key, filter) ? Boolean.TRUE : Boolean.FALSE;
	}
}
