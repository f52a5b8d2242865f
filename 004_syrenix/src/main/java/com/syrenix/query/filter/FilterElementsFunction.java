/*
 * Defines the filterElements query over a source enumeration, whose second argument is either an
 * element type string or a filter query. bind resolves a type string early when a type registry is
 * available and keeps the result. evaluate uses that cached array or resolves the string itself,
 * then passes source, types and filter to the query context's filterEnumeration.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;

import java.util.Enumeration;

/**
 * Implementation of the 'filterElements' query function.
 */
public final class FilterElementsFunction extends ParamQuery {
		
	/**
	 * Set only by bind; while null, evaluate resolves the type string on every call.
	 */
	private ElementType[] targetTypes = null;

	/**
	 * Instantiates a new query instance.
	 */
	public FilterElementsFunction() {
		super(ENUMERATION_CLASS);
	}
	
	public static void register(QueryFactory f) {
		f.defineRows("filterElements", new ArgSpec[][] {
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY},
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY},
				{GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.FILTER_QUERY_KEY}
			}, TemplateConstants.gomContextClasses,
			new FilterElementsFunction());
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
				// A resolution error is rethrown tied to the type argument's descriptor.
				throw new FlexQueryException(ex, typeQuery.getDescriptor());
			}
		}
		return this;
	}

	public Object evaluate(ExecutionContext cx) throws SyreNixException {
		QueryContext qc = (QueryContext) cx.getContext();
		Enumeration srcElements = (Enumeration) args[0].evaluate(cx);
		ElementType[] targets = null;
		FlexQuery filter = null;
		
		FlexQuery arg1 = args[1];
		// The form is chosen by the second argument's result type. A string means types plus an
		// optional third filter; anything else is the filter itself, with targets left null.
		if (arg1.getResultType() == STRING_CLASS) {
			//need to resolve types
			if (targetTypes != null)
				targets = targetTypes;
			else {
				targets = qc.getTypeRegistry().resolveElementTypes((String) arg1.evaluate(cx),
						"Target Element Type(s)");
			}
			if (argCount > 2)
				filter = (FlexQuery) args[2].evaluate(cx);
		}
		else filter = (FlexQuery) arg1.evaluate(cx); 
		
		return qc.filterEnumeration(srcElements, targets, filter);
	}

}
