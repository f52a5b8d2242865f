/*
 * Registers element maps for every id in an object-array argument. It returns, boxed, the count
 * that the query context reports as created.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

public final class CreateElementMaps extends IntegerQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("createElementMaps",
			new ArgSpec[] { new ArgSpec("elementMapIds", OBJECT_ARRAY_CLASS)},
			TemplateConstants.gomContextClasses, new CreateElementMaps());
	}
	
	public CreateElementMaps()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();

    // The registered argument spec declares an object array, which is what this cast depends on.
    Object[] elementMapIds = (Object[])args[0].evaluate(ctx);
    // The result is the number registerElementIndexes returns, not the length of the id array.
    int createdCount = qctx.registerElementIndexes(elementMapIds);
    return ArrayUtil.boxInt(createdCount);
	}
}
