/*
 * Returns the distinctCount() of the element map named by its single argument, boxed as an
 * integer.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

public final class CountMappedElements extends IntegerQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("countMappedElements",
			new ArgSpec[] { GomQueryNames.ELEMENT_MAP_ID_KEY },
			TemplateConstants.gomContextClasses,
			new CountMappedElements());
	}
	
	public CountMappedElements()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		
		Object elementMapId = args[0].evaluate(ctx);
		// No null check follows this lookup, unlike the findElementIndex call in CheckElementMap.
		// The map is therefore relied on to exist already, and the count reported is
		// distinctCount(), not size().
		ElementIndex elementIndex = qctx.requireElementIndex(elementMapId);
		
		return ArrayUtil.boxInt(elementIndex.distinctCount());
	}
}
