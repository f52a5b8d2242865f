/*
 * Returns an enumeration of all elements held in the element map named by its single argument.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

public final class GetMappedElements extends ParamQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("getMappedElements",
			new ArgSpec[] {GomQueryNames.ELEMENT_MAP_ID_KEY },
			TemplateConstants.gomContextClasses, new GetMappedElements());
	}
	
	public GetMappedElements()
	{
		// Declares the result type as an enumeration.
		super(ENUMERATION_CLASS);
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();

    Object elementMapId = args[0].evaluate(ctx);
    // The map is used without a null check, and this query never creates one. Another query such
    // as createElementMap must have created it beforehand.
    ElementIndex emap = qctx.requireElementIndex(elementMapId);
    return emap.allElements();
	}
}
