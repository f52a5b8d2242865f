package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Function <code>putElementByKey(elementMapId, key, element)</code>: puts the element into the
 * element map under the key. Returns true when the pair was new.
 */
public final class PutElementByKey extends BoolQuery
{
	public static void registerPutElementByKey(QueryFactory qfactory)
	{
		qfactory.defineDefault("putElementByKey",
			new ArgSpec[] {
				GomQueryNames.ELEMENT_MAP_ID_KEY,
				GomQueryNames.KEY_KEY,
				GomQueryNames.ELEMENT_KEY2},
			TemplateConstants.gomContextClasses, new PutElementByKey());
	}

	public PutElementByKey()
	{
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object key = args[1].evaluate(ctx);
		ElementNode element = (ElementNode)args[2].evaluate(ctx);
		if (element != null && emap.addElement(key, element)) {
			// As in putElementByKeys, the element is disposed once it is stored in the map.
			element.dispose();
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
