package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Creates an element map and returns the element map Id (key)
 * <p>
 * Parameters:<br>
 * <table border="1" width="75%" cellpadding="4" cellspacing="0">
 * <tr bgcolor="lightgrey">
 * <td>Name</td>
 * <td>Type</td>
 * <td>Optional</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_MAP_ID_KEY mapId}</td>
 * <td>String</td>
 * <td>NO</td>
 * <td>Element Map Id</td>
 * </tr>
 * </table>
 */
public final class CreateElementMap extends ParamQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("createElementMap",
			new ArgSpec[] { GomQueryNames.ELEMENT_MAP_ID_KEY},
			TemplateConstants.gomContextClasses, new CreateElementMap());
	}
	
	public CreateElementMap()
	{
	}
	
	/**
	 * Returns the id unchanged, so the result can be passed as the map id of other element-map
	 * queries.
	 */
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();

    Object elementMapId = args[0].evaluate(ctx);
    // The map returned by createElementIndex is not used here.
    qctx.createElementIndex(elementMapId);
    return elementMapId;
	}
}
