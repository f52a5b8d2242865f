/*
 * Defines the filterElements query, which keeps the elements of an Enumeration that match optional
 * element types and an optional Boolean filter. Three argument layouts are registered: elements
 * with a filter query, elements with a type spec and filter query, and elements with a type spec
 * and filter expression. bind resolves a string type spec once, when it can be evaluated at bind
 * time, and caches the types. Otherwise evaluate resolves them on each call, then compiles or
 * checks the filter and hands all three to the context's filterEnumeration.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexTypes;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.expr.QueryTypes;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

/**
 * Filters the elements within an Enumeration to those matching a given Boolean expression.
 */
public final class FilterElementsByExpression
	extends ParamQuery
{
	public static void register(QueryFactory registry)
	{
		registry.defineRowsAt(
			"filterElements",
			new ArgSpec[][]
			{
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.FILTER_QUERY_INT_KEY },
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_INT_KEY },
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_EXPR_KEY }
			},
			3,
			TemplateConstants.gomContextClasses,
			new FilterElementsByExpression()
		);
	}

	private ElementType[] targetTypes =  null;

	public FilterElementsByExpression()
	{ super(ENUMERATION_CLASS); }

	public FlexQuery bind(ExecutionContext context)
		throws FlexQueryException
	{
		// Only an applicable, string-valued type spec is resolved early; otherwise binding leaves
		// all the work to evaluate.
		FlexQuery arg= args[1];
		if( arg.getResultType() != STRING_CLASS || !arg.isApplicable(context) )
			return this;

		// The registry is taken from the context's current result; when that is null, resolution
		// is deferred to evaluate.
		TypeRegistry targetSet= (TypeRegistry) context.getResult();
		if( targetSet == null )
			return this;

		try
		{
			targetTypes=
				targetSet.resolveElementTypes((String) arg.evaluate(context), "Target Element Type(s)");
			return this;
		}
		catch( SyreNixException ex )
		{ throw new FlexQueryException(ex, arg.getDescriptor()); }
	}

	public Object evaluate(ExecutionContext context)
		throws SyreNixException
	{
		com.syrenix.render.QueryContext evalContext= (com.syrenix.render.QueryContext) context.getContext();
		Enumeration obj= (Enumeration) args[0].evaluate(context);

		ElementType[] types= null;
		Object expr= null;
		FlexQuery typeQuery= args[1];
		// A string result marks args[1] as the type spec, with the filter in args[2] when present.
		// Otherwise args[1] is the filter itself and types stays null.
		if( typeQuery.getResultType() == STRING_CLASS )
		{
			if( targetTypes != null )
				types= targetTypes;
			else
				types=
					evalContext.getTypeRegistry()
						.resolveElementTypes((String) typeQuery.evaluate(context), "Target Element Type(s)");
			if( argCount > 2 )
				expr= args[2].evaluate(context);
		}
		else
			expr= typeQuery.evaluate(context);

		FlexQuery filterExpr= null;
		try
		{
			// A string expression is parsed as Boolean on each evaluation. If
			// StringUtils.isNotBlank rejects it, filterExpr stays null. A non-string
			// value must already be a FlexQuery of Boolean type.
			if( expr instanceof String )
			{
				if( StringUtils.isNotBlank((String) expr) )
					filterExpr=
						evalContext.getQueryFactory().compile((String) expr, FlexTypes.BOOLEAN);
			}
			else
			{
				filterExpr= (FlexQuery) expr;
				QueryTypes.checkResultType(filterExpr, FlexTypes.BOOLEAN);
			}
		}
		catch( FlexQueryException ex )
		{
			// Compile and type errors are labeled before being rethrown, so the message points at
			// the filter expression.
			ex.label= "at Filter Expression";
			throw ex;
		}

		return evalContext.filterEnumeration(obj, types, filterExpr);
	}
}
