/*
 * Returns the first element stored under a key in an element map, building the map on first use.
 * If no map with the given id exists, one is created and filled from an element enumeration and a
 * keys expression. Later calls with the same id reuse that map and never evaluate those two
 * arguments.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

import java.util.Enumeration;

public final class FindOrCreateElementByKey extends GOMElementBase
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.define("findElementByKey",
			new ArgSpec[] {
					GomQueryNames.ELEMENT_MAP_ID_KEY,
					GomQueryNames.ELEMENT_ENUM_KEY,
					GomQueryNames.KEYS_EXPR_KEY,
					GomQueryNames.KEY_KEY
			},
			3,
			TemplateConstants.gomContextClasses,
			new FindOrCreateElementByKey());
	}
	
	public FindOrCreateElementByKey()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    QueryContext qctx = (QueryContext)ctx.getContext();
    Object elementMapId = args[0].evaluate(ctx);
    // The key, the fourth argument, is evaluated before the lookup, so it runs whether or not the
    // map gets built.
    Object key = args[3].evaluate(ctx);

    ElementIndex emap = qctx.findElementIndex(elementMapId);
    if (emap == null) {
      Enumeration elements = (Enumeration)args[1].evaluate(ctx);
      String expr = (String)args[2].evaluate(ctx);

      // create a new container for the element map
      emap = qctx.createElementIndex(elementMapId);
      emap.addMatchingExpr(qctx, elements, expr);
    }

    return(emap.getFirst(key));
  }
}
