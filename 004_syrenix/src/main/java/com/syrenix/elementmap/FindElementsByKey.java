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

import java.util.Enumeration;

/**
 * Finds and returns elements by specified element Map and key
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
 * <td></td>
 * </tr>
 * <tr bgcolor="lightgrey">
 * <td>{@link GomQueryNames#ELEMENT_ENUM_KEY  elements}</td>
 * <td>Enumeration</td>
 * <td>NO</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#KEYS_EXPR_KEY keysExpression}</td>
 * <td>String</td>
 * <td>NO</td>
 * <td>Keys expression</td>
 * </tr>
 * <tr  bgcolor="lightgrey">
 * <td>{@link GomQueryNames#KEY_KEY key}</td>
 * <td>String</td>
 * <td>NO</td>
 * <td></td>
 * </tr>
 * </table>
 * <p>
 * When the element map doesn't exist yet, it is created from the elements
 * and the keys expression.
 */
public final class FindElementsByKey extends ParamQuery
{
	/**
	 * The fourth argument is the key; the elements and keys expression are only used to build the
	 * map the first time.
	 */
	public static void register(QueryFactory qfactory)
	{
		qfactory.define("findElementsByKey",
			new ArgSpec[] {
					GomQueryNames.ELEMENT_MAP_ID_KEY,
					GomQueryNames.ELEMENT_ENUM_KEY,
					GomQueryNames.KEYS_EXPR_KEY,
					GomQueryNames.KEY_KEY
			},
			3,
			TemplateConstants.gomContextClasses,
			new FindElementsByKey());
	}
	
	public FindElementsByKey()
	{
		// The result type is fixed to Enumeration through the ParamQuery constructor.
		super(ENUMERATION_CLASS);
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    QueryContext qctx = (QueryContext)ctx.getContext();
    Object elementMapId = args[0].evaluate(ctx);
    // The key is evaluated before the lookup on every call.
    Object key = args[3].evaluate(ctx);

    ElementIndex emap = qctx.findElementIndex(elementMapId);
    // When the map is missing it is created and filled from the elements and expression; once it
    // exists those two arguments are never evaluated again.
    if (emap == null) {
      Enumeration elements = (Enumeration)args[1].evaluate(ctx);
      String expr = (String)args[2].evaluate(ctx);

      // create a new container for the element map
      emap = qctx.createElementIndex(elementMapId);
      emap.addMatchingExpr(qctx, elements, expr);
    }

    // Returns every element stored under the key.
    return emap.elementsFor(key);
  }
}
