package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * Puts (adds) an element to the element map with the given keys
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
 * <td>Element map ID</td>
 * </tr>
 * <tr bgcolor="lightgrey">
 * <td>{@link GomQueryNames#KEYS_KEY keys}</td>
 * <td>Object[] array</td>
 * <td>NO</td>
 * <td>Element map Keys</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element}</td>
 * <td>Element</td>
 * <td>NO</td>
 * <td>Element to store</td>
 * </tr>
 * </table>
 */
public final class PutElementByKeys extends IntegerQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("putElementByKeys",
			new ArgSpec[] {
				GomQueryNames.ELEMENT_MAP_ID_KEY,
				GomQueryNames.KEYS_KEY,
				GomQueryNames.ELEMENT_KEY2},
			TemplateConstants.gomContextClasses, new PutElementByKeys());
	}
	
	public PutElementByKeys()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    Object elementMapId = args[0].evaluate(ctx);
    // The map is looked up before the element is checked, so it happens for a null element too.
    ElementIndex emap = ((QueryContext)ctx.getContext()).requireElementIndex(elementMapId);
    Object keys[] = (Object[])args[1].evaluate(ctx);
    ElementNode element = (ElementNode)args[2].evaluate(ctx);

    // A null element adds nothing and gives NOT_FOUND.
    if (element != null) {
      // added is the number of keys the element was stored under.
      int added = emap.addToKeys(keys, element);
      if (added > 0) {
        // The element is disposed only after it was stored under at least one key; with none added
        // it is left as is and NOT_FOUND is returned.
        element.dispose();
        return ArrayUtil.boxInt(added);
      }
    }

    return ArrayUtil.ZERO;
  }
}
