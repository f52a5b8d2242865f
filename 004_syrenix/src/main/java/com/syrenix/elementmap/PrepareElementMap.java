package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * Function <code>prepareElementMap(elementMapId, sourceElements, keysQuery [, elementsQuery])</code>:
 * creates the element map with the id and fills it as putElementsByKeys does, but only when no map
 * with that id exists yet; later calls leave the map as it is and do not evaluate the other
 * arguments. Returns the number of (key, element) pairs in the map.
 */
public final class PrepareElementMap extends IntegerQuery
{
	public static void registerPrepareElementMap(QueryFactory qfactory)
	{
		qfactory.defineRows("prepareElementMap",
			new ArgSpec[][] {
				{
					GomQueryNames.ELEMENT_MAP_ID_KEY,
					GomQueryNames.SOURCE_ELEMENTS_KEY,
					GomQueryNames.KEYS_QUERY_KEY
				},
				{
					GomQueryNames.ELEMENT_MAP_ID_KEY,
					GomQueryNames.SOURCE_ELEMENTS_KEY,
					GomQueryNames.KEYS_QUERY_KEY,
					GomQueryNames.ELEMENTS_QUERY_KEY
				}
			},
			TemplateConstants.gomContextClasses,
			new PrepareElementMap());
	}

	public PrepareElementMap()
	{
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		Object elementMapId = args[0].evaluate(ctx);
		ElementIndex emap = qctx.findElementIndex(elementMapId);

		if (emap == null) {
			Enumeration elements = (Enumeration)args[1].evaluate(ctx);
			FlexQuery keysQuery = (FlexQuery)args[2].evaluate(ctx);
			FlexQuery elementsQuery = (argCount > 3 ?
				(FlexQuery)args[3].evaluate(ctx) : null);
			// The map is registered under its id before it is filled.
			emap = qctx.createElementIndex(elementMapId);
			if (elementsQuery != null)
				emap.addMatchingKeyed(qctx, elements, keysQuery, elementsQuery);
			else
				emap.addMatching(qctx, elements, keysQuery);
		}
		return ArrayUtil.boxInt(emap.getCount());
	}
}
