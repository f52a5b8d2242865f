/*
 * Looks up an element type by its global name in the current query context's type registry, taking
 * the name from the single argument and returning whatever the registry gives back.
 */
package com.syrenix.elementquery;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.api.SyreNixException;

public final class FindElementTypeByName extends ParamQuery {

	public static void registerFindElementTypeByName(final QueryFactory factory) {
		ArgSpec[] acceptedArgs = { GomQueryNames.NAME_KEY };
		
		factory.defineDefault("findElementType", acceptedArgs, TemplateConstants.gomContextClasses, new FindElementTypeByName());
	}
	
	public FindElementTypeByName() {
		super(GOMElementType.CLASS);
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		QueryContext queryCtx = (QueryContext)ctx.getContext();
		String name = (String)args[0].evaluate(ctx);
		
		// The name is not checked for null; what an unknown or null name yields is decided by
		// getTypeByGlobalName.
		return queryCtx.getTypeRegistry().getTypeByGlobalName(name);
	}
}
