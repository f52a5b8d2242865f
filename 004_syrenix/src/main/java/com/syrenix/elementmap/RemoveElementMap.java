package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Removes the element map with specified Id.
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
 * <td>ElementMap Id</td>
 * </tr>
 * </table>
 * <p>
 * Returns BOOLEAN:<br>
 * TRUE if the map has been removed.
 */
public final class RemoveElementMap extends BoolQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("removeElementMap",
			new ArgSpec[] { GomQueryNames.ELEMENT_MAP_ID_KEY},
			TemplateConstants.gomContextClasses, new RemoveElementMap());
	}
	
	public RemoveElementMap()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();

    Object elementMapId = args[0].evaluate(ctx);
    // FALSE means no map was removed.
    boolean removed = qctx.removeElementIndex(elementMapId);
    // Maps the primitive result to the shared Boolean constants.
    return (removed ? Boolean.TRUE : Boolean.FALSE);
	}
}
