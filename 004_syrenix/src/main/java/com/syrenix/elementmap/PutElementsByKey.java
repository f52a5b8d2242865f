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

import java.util.Enumeration;

/**
 * Puts every enumerated element into an element map under one key. Returns the number of
 * elements added.
 * <p>
 * Parameters:<br>
 * <table width="75%" border="1" cellpadding="4" cellspacing="0">
 * <tr bgcolor="lightgrey">
 * <td>Name</td>
 * <td>Type</td>
 * <td>Optional</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_MAP_ID_KEY mapId}</td>
 * <td>Object</td>
 * <td>NO</td>
 * <td>element map Id</td>
 * </tr>
 * <tr bgcolor="lightgrey">
 * <td>{@link GomQueryNames#KEY_KEY key}</td>
 * <td>Object</td>
 * <td>NO</td>
 * <td>the key</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#SOURCE_ELEMENTS_KEY elements}</td>
 * <td>Enumeration</td>
 * <td>NO</td>
 * <td>elements to put</td>
 * </tr>
 * </table>
 */
public final class PutElementsByKey extends IntegerQuery
{
	public static void registerPutElementsByKey(QueryFactory qfactory)
	{
		qfactory.defineDefault("putElementsByKey",
			new ArgSpec[] {
				GomQueryNames.ELEMENT_MAP_ID_KEY,
				GomQueryNames.KEY_KEY,
				GomQueryNames.SOURCE_ELEMENTS_KEY},
			TemplateConstants.gomContextClasses, new PutElementsByKey());
	}

	public PutElementsByKey()
	{
	}

	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
	{
		QueryContext qctx = (QueryContext)ctx.getContext();
		ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));
		Object key = args[1].evaluate(ctx);
		Enumeration elements = (Enumeration)args[2].evaluate(ctx);

		int added = emap.addForKey(key, elements);
		return added > 0 ? ArrayUtil.boxInt(added) : ArrayUtil.ZERO;
	}
}
