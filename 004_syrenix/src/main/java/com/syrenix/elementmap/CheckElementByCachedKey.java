package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Returns TRUE if the specified element has been stored with the key given
 * in the element map with specified id. 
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
 * <tr>
 * <td>{@link GomQueryNames#KEY_KEY key}</td>
 * <td>Object</td>
 * <td>NO</td>
 * <td>Element  must have been stored with this key</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#ELEMENT_KEY2 element}</td>
 * <td>any element</td>
 * <td>NO</td>
 * <td></td>
 * </tr>
 * </table>
 */
public final class CheckElementByCachedKey extends BoolQuery
{
	/**
	 * cachedKey holds the map id evaluated at bind time; null means the id is evaluated on each
	 * call.
	 */
	private Object cachedKey = null;
  private ElementIndex cachedElementMap = null;

	public static void register(QueryFactory qfactory)
	{
		qfactory.defineDefault("checkElementByKey",
			new ArgSpec[] {
				GomQueryNames.ELEMENT_MAP_ID_KEY,
				GomQueryNames.KEY_KEY,
				GomQueryNames.ELEMENT_KEY2
			},
			TemplateConstants.gomContextClasses,	new CheckElementByCachedKey());
	}
	
	public CheckElementByCachedKey()
	{
	}
	
	public FlexQuery bind(ExecutionContext ctx)
	throws FlexQueryException
	{
		FlexQuery keyQuery = args[0];
    // The id is cached only when it can be evaluated at bind time; this
    // query is returned either way.
    if (keyQuery.isApplicable(ctx)) {
      try {
        cachedKey = keyQuery.evaluate(ctx);
      }
      catch (SyreNixException exc) {
        throw new FlexQueryException(exc, keyQuery.getDescriptor());
      }
    }
    
    return this;
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    QueryContext qctx = (QueryContext)ctx.getContext();
    ElementIndex elementIndex;
    // The cached map is kept only while it reports ownership by the cached id; otherwise it is
    // looked up again and cached anew.
    if (cachedKey != null) {
      // reuse the cached map while it is still owned by the bound map id
      if (this.cachedElementMap != null &&
        this.cachedElementMap.isOwnedBy(cachedKey))
      {
        elementIndex = this.cachedElementMap;
      }
      else {
        this.cachedElementMap = elementIndex =
          qctx.requireElementIndex(cachedKey);
      }
    }
    else {
      elementIndex = qctx.requireElementIndex(args[0].evaluate(ctx));
    }

    // The key and element are evaluated after the map is obtained, so the lookup happens even for
    // a null element.
    Object key = args[1].evaluate(ctx);
    ElementNode element = (ElementNode)args[2].evaluate(ctx);

    // A null element gives FALSE without querying the map.
    if (element != null && elementIndex.containsElement(key, element))
      return Boolean.TRUE;
    else
      return Boolean.FALSE;
  }
}
