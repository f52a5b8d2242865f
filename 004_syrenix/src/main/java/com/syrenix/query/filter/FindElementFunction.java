/*
 * Defines findElementByFilter, which searches an element collection, given as an array or a
 * Vector, with a filter query through the query context's findInArray or findInVector.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

import java.util.Vector;

/**
 * Implementation of the 'findElementByFilter' query function.
 */
public final class FindElementFunction extends GOMElementBase {
		
	public static void register(QueryFactory f) {
		f.defineRows("findElementByFilter", new ArgSpec[][] {
			{GomQueryNames.ELEMENTS_KEY, GomQueryNames.FILTER_QUERY_KEY},
			{GomQueryNames.ELEMENTS_NAME_KEY, GomQueryNames.FILTER_QUERY_KEY}
		}, TemplateConstants.gomContextClasses, new FindElementFunction());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		QueryContext context = (QueryContext) ctx.getContext();
		Object elements = args[0].evaluate(ctx);
		// A null collection returns null before the filter argument is evaluated.
		if (elements == null) return null;
		FlexQuery filter = (FlexQuery) args[1].evaluate(ctx);
		
		// Any result that isn't an array is cast to Vector, and null is passed as the second
		// argument to both searches.
		return (elements instanceof Object[]) ? 
			context.findInArray((Object[]) elements, null, filter) :
			context.findInVector((Vector) elements, null, filter);
	}

}
