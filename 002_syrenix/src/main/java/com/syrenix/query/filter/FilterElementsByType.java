/*
 * Defines the filterElements query, which keeps the elements of an Enumeration by element type and
 * an optional filter query. Three layouts are registered: elements with a type spec, elements with
 * a type spec and filter query, and elements with a filter query only. bind caches a string type
 * spec resolved at bind time through the context's TypeRegistry. evaluate falls back to resolving
 * it per call before passing the types and filter to filterEnumeration.
 */
package com.syrenix.query.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.dsmtype.ElementType;

import java.util.Enumeration;

/**
 * Filters the elements within an Enumeration to those having a given type.
 */
public final class FilterElementsByType
	extends ParamQuery
{
	public static void register(QueryFactory registry)
	{
		registry.defineRows(
			"filterElements",
			new ArgSpec[][]
			{
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.SOURCE_ELEMENTS_KEY, GomQueryNames.FILTER_QUERY_KEY }
			},
			TemplateConstants.gomContextClasses,
			new FilterElementsByType()
		);
	}

	private ElementType[] targetTypes =  null;

	public FilterElementsByType()
	{ super(ENUMERATION_CLASS); }

	public FlexQuery bind(ExecutionContext context)
		throws FlexQueryException
	{
		FlexQuery arg= args[1];
		// Early resolution happens only for an applicable string type spec and a non-null registry
		// result; otherwise targetTypes stays null and evaluate resolves per call.
		if( arg.getResultType() != STRING_CLASS || !arg.isApplicable(context) )
			return this;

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
		FlexQuery elemAttrsExpr= null;
		FlexQuery typeQuery= args[1];
		// When args[1] is not a string it is the filter query itself and types stays null. With a
		// string type spec, the filter comes from args[2] only when a third argument was given.
		if( typeQuery.getResultType() == STRING_CLASS )
		{
			if( targetTypes != null )
				types= targetTypes;
			else
				types=
					evalContext.getTypeRegistry()
						.resolveElementTypes((String) typeQuery.evaluate(context), "Target Element Type(s)");
			if( argCount > 2 )
				elemAttrsExpr= (FlexQuery) args[2].evaluate(context);
		}
		else
			elemAttrsExpr= (FlexQuery) typeQuery.evaluate(context);

		return evalContext.filterEnumeration(obj, types, elemAttrsExpr);
	}
}
