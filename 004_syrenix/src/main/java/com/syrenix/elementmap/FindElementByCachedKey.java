package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Finds an element in the element map by the given key,
 * optionally passing it through a filter query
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
 * <td>{@link GomQueryNames#KEY_KEY key}</td>
 * <td>Object</td>
 * <td>NO</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#FILTER_QUERY_KEY filterQuery}</td>
 * <td>BoolQuery</td>
 * <td>YES</td>
 * <td></td>
 * </tr>
 * </table>
 * <p>
 * When the map id can be evaluated at bind time, the element map is cached.
 */
public final class FindElementByCachedKey extends GOMElementBase
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.
		  defineRowsWith("findElementByKey",
		    new ArgSpec[][] {
		      {
		        GomQueryNames.ELEMENT_MAP_ID_KEY,
		        GomQueryNames.KEY_KEY
	       },
	       {
	         GomQueryNames.ELEMENT_MAP_ID_KEY,
	         GomQueryNames.KEY_KEY,
	         GomQueryNames.FILTER_QUERY_KEY
	       },
	       {
	         GomQueryNames.ELEMENT_MAP_ID_KEY,
	         GomQueryNames.KEY_KEY,
           GomQueryNames.FILTER_QUERY_INT_KEY
	       }
	     },
	     new int[] { 0, 0, 3 },
	     TemplateConstants.gomContextClasses,
	     new FindElementByCachedKey());
	}
	
	/**
	 * cachedKey holds the map id evaluated at bind time, not an element key; null means the id is
	 * evaluated on every call.
	 */
	private Object cachedKey = null;
	private ElementIndex cachedElementMap = null;
	public FindElementByCachedKey()
	{
	}
	
	public FlexQuery bind(ExecutionContext ctx)
	throws FlexQueryException
	{
		FlexQuery keyQuery = args[0];
    // The map id is cached only when it can be evaluated at bind time; this query is returned
    // either way.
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
    // The cached map is reused only while it reports ownership by the cached id; otherwise the map
    // is looked up again and the result cached.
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

    Object key = args[1].evaluate(ctx);
    FlexQuery filterQuery = null;
    // Only the three-argument overloads carry a filter; its value is itself a query, and without
    // one null is passed to getFiltered.
    if (argCount > 2) {
    	filterQuery = (FlexQuery)args[2].evaluate(ctx);
    }

    // Returns whatever getFiltered yields for the key and filter.
    Object element = elementIndex.getFiltered(qctx, key, filterQuery);
    return element;
	}
}
