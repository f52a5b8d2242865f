package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * Puts the enumerated elements into an element map associating them with the keys
 * produced by the keys query; an optional fourth query filters the elements.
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
 * <td>String</td>
 * <td>NO</td>
 * <td>element map Id</td>
 * </tr>
 * <tr bgcolor="lightgrey">
 * <td>{@link GomQueryNames#SOURCE_ELEMENTS_KEY elements}</td>
 * <td>Enumeration</td>
 * <td>NO</td>
 * <td>elements to put</td>
 * </tr>
 * <tr>
 * <td>{@link GomQueryNames#KEYS_QUERY_KEY keysQuery}</td>
 * <td>FlexQuery</td>
 * <td>NO</td>
 * <td>query to evaluate keys</td>
 * </tr>
 * <tr bgcolor="lightgrey">
 * <td>{@link GomQueryNames#ELEMENTS_QUERY_KEY filterQuery}</td>
 * <td>FlexQuery</td>
 * <td>YES</td>
 * <td>query to filter each element passed</td>
 * </tr>
 * </table>
 */
public final class PutElementsByKeys extends IntegerQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineRows("putElementsByKeys",
			new ArgSpec[][] {
			  {
			    GomQueryNames.ELEMENT_MAP_ID_KEY,
			    GomQueryNames.SOURCE_ELEMENTS_KEY,
			    GomQueryNames.KEYS_QUERY_KEY
			  },
			  {
			    GomQueryNames.ELEMENT_MAP_ID_KEY,
	        GomQueryNames.SOURCE_ELEMENTS_KEY,
	        GomQueryNames.KEYS_QUERY_KEY,
	        GomQueryNames.ELEMENTS_QUERY_KEY
	      }
			},
			TemplateConstants.gomContextClasses,
			new PutElementsByKeys());
	}
	
	public PutElementsByKeys()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    QueryContext qctx = (QueryContext)ctx.getContext();
    ElementIndex emap = qctx.requireElementIndex(args[0].evaluate(ctx));

    // These arguments are values: the elements evaluate to an Enumeration and the keys argument to
    // a query object that the map applies to each element.
    Enumeration elements = (Enumeration)args[1].evaluate(ctx);
    FlexQuery keysQuery = (FlexQuery)args[2].evaluate(ctx);
    // Only the four-argument overload carries a filter query.
    FlexQuery filterQuery = (argCount > 3 ?
    			(FlexQuery)args[3].evaluate(ctx) : null);

    // A filter that evaluates to null takes the unfiltered path, the same as the three-argument
    // form; the returned count is whatever the chosen method reports.
    int size = filterQuery != null ?
    	emap.addMatchingKeyed(qctx, elements, keysQuery, filterQuery) :
    	emap.addMatching(qctx, elements, keysQuery);
    
    return ArrayUtil.boxInt(size);
  }
}
