/*
 * Adds filterElements forms whose filter is a Boolean expression, given either as a query or as
 * expression text compiled at evaluation. Type resolution works as in the plain form: bind caches
 * resolved element types when a registry is available, otherwise evaluate resolves the string. The
 * filter is turned into a Boolean-typed query before source, types and query go to
 * filterEnumeration.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.expr.QueryTypes;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

/**
 * Implementation of the 'filterElements' query function, 
 * with third parameter being an instance of Boolean Query Expression
 */
public final class FilterElementsWithFilterFunction extends ParamQuery {
		
	private ElementType[] targetTypes = null;

	/**
	 * Instantiates a new query instance.
	 */
	public FilterElementsWithFilterFunction() {
		super(ENUMERATION_CLASS);
	}
	
	public static void register(QueryFactory f) {
		// These forms share the filterElements name but go through defineRowsAt with 3 rather than
		// defineRows.
		f.defineRowsAt("filterElements", new ArgSpec[][] {
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.FILTER_QUERY_INT_KEY},
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_INT_KEY},
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_EXPR_KEY}
			}, 3,
			TemplateConstants.gomContextClasses,
			new FilterElementsWithFilterFunction());
	}
	
	public FlexQuery bind(ExecutionContext cx) throws FlexQueryException {
		FlexQuery typeQuery = args[1];
		if (typeQuery.getResultType() == STRING_CLASS &&
				typeQuery.isApplicable(cx)) {
			TypeRegistry tr = (TypeRegistry) cx.getResult();
			// With no registry in the context's result, binding leaves resolution to evaluate.
			if (tr == null) return this;
			try {
				targetTypes = tr.resolveElementTypes((String) typeQuery.evaluate(cx), "Target Element Type(s)");
			} catch (SyreNixException ex) {
				throw new FlexQueryException(ex, typeQuery.getDescriptor());
			}
		}
		return this;
	}

	public Object evaluate(ExecutionContext cx) throws SyreNixException {
		QueryContext qc = (QueryContext) cx.getContext();
		Enumeration srcElements = (Enumeration) args[0].evaluate(cx);
		ElementType[] targets = null;
		Object filter = null;
		
		FlexQuery arg1 = args[1];
		// A string second argument means types come first and the filter, if any, is the third
		// argument; otherwise the second argument is the filter.
		if (arg1.getResultType() == STRING_CLASS) {
			//need to resolve types
			if (targetTypes != null)
				targets = targetTypes;
			else {
				targets = qc.getTypeRegistry().resolveElementTypes((String) arg1.evaluate(cx),
						"Target Element Type(s)");
			}
			//the next argument will be parsed as query
			if (argCount > 2) filter = args[2].evaluate(cx);
		}
		else {
			filter = arg1.evaluate(cx); 
		}
		
		FlexQuery booleanQuery = null;
		try {
			// Text is compiled by cx.resolveQuery as a Boolean query, and blank text leaves the
			// query null.
			if (filter instanceof String) {
				//we must have a boolean expression
				String expr = (String) filter;
				if (StringUtils.isNotBlank(expr)) {
					booleanQuery = cx.resolveQuery(
							expr, QueryConstants.BOOLEAN_CLASS);
				}
			}
			else {
				// A filter that isn't a string must already be a query, and its result type is
				// checked as Boolean.
				booleanQuery = (FlexQuery) filter;
				QueryTypes.checkResultType(booleanQuery, 
						QueryConstants.BOOLEAN_CLASS);
			}
		} catch (FlexQueryException e) {
			// A FlexQueryException from either path is labelled before being rethrown, so the
			// error points at the filter expression.
			e.label = "at Filter Expression";
			throw e;
		}
		
		return qc.filterEnumeration(srcElements, targets, booleanQuery);
	}

}
