/*
 * Defines the filterElementsByKey query, which evaluates a source enumeration, a key query and an
 * optional preferred condition, then returns the query context's distinctEnumeration of them.
 * register adds the two- and three-argument forms under one instance.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

import java.util.Enumeration;

/**
 * Implementation of the 'filterElementsByKey' query function.
 */
public final class FilterElementsByKeyFunction extends ParamQuery {
		
	/**
	 * Instantiates a new query instance.
	 */
	public FilterElementsByKeyFunction() {
		super(ENUMERATION_CLASS);
	}
	
	public static void register(QueryFactory f) {
		f.defineRows("filterElementsByKey", new ArgSpec[][] {
			{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY},
			{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.UNIQUE_KEY_QUERY_KEY, GomQueryNames.PREF_COND_QUERY_KEY}
		}, TemplateConstants.gomContextClasses, new FilterElementsByKeyFunction());
	}

	public Object evaluate(ExecutionContext cx) throws SyreNixException {
		QueryContext qc = (QueryContext) cx.getContext();
		Enumeration sourceEnum = (Enumeration) args[0].evaluate(cx);
		FlexQuery elementNames = (FlexQuery) args[1].evaluate(cx);
		FlexQuery preferredQuery = null;
		// With only two arguments, null is passed as the preferred query.
		if (argCount > 2) {
			preferredQuery = (FlexQuery) args[2].evaluate(cx);
		}
		
		// Every argument is evaluated again on each call; nothing is cached between evaluations.
		return qc.distinctEnumeration(sourceEnum, elementNames, preferredQuery);
	}

}
