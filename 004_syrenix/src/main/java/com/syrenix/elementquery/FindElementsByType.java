/*
 * Selects, from a collection of elements, those whose type matches a type spec, optionally
 * narrowed by a filter query. Every registered row puts the elements at index 0 and the type spec
 * at index 1, with the filter at index 2 when present. The types come from the bind-time cache, or
 * else are resolved on each call through the query context's registry, and the search itself is
 * done by the query context.
 */
package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

import java.util.Vector;

public final class FindElementsByType extends GOMElementBase {
	/** The cached element type filter. This value can be set when the query is bound if the type argument is a constant string. */
	private ElementType[] cachedTypes;
	
	public FindElementsByType() {
		this.cachedTypes = null;
	}
	
	public static void registerFindElementsByType(final QueryFactory factory) {
		ArgSpec[][] specs = {
			{ GomQueryNames.ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, },
			{ GomQueryNames.ELEMENTS_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
			{ GomQueryNames.ELEMENTS_NAME_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
			{ GomQueryNames.ELEMENTS_NAME_KEY, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
		};
		
		factory.defineRows("findElementByType", specs, TemplateConstants.gomContextClasses, new FindElementsByType());
	}
	
	/** Caches the element types given by argument 1 if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		// Argument 1 is the type spec in every row, whether the first argument is elements or an
		// element name.
		FlexQuery arg = args[1];
		
		if (!arg.isApplicable(context)) {
			return this;
		}
		TypeRegistry registry = (TypeRegistry)context.getResult();
		if (registry == null) {
			return this;
		}
		
		try {
			cachedTypes = registry.resolveElementTypes((String)arg.evaluate(context), true);
		} catch(SyreNixException ex) {
			throw new FlexQueryException(ex, arg.getDescriptor());
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		QueryContext queryCtx = (QueryContext)ctx.getContext();
		
		Object elements = args[0].evaluate(ctx);
		if (elements == null) {
			// A null collection ends the query with null before the type argument is read.
			return null;
		}
		
		ElementType[] types;
		if (cachedTypes != null) {
			types = cachedTypes;
		} else {
			// Resolve the types named by the type argument
			String typeName = (String)args[1].evaluate(ctx);
			TypeRegistry registry = queryCtx.getTypeRegistry();
			
			types = registry.resolveElementTypes(typeName, true);
		}
		
		// The filter argument's value is itself a query object handed to the search; with two
		// arguments there is no filter and null is passed.
		final FlexQuery filter = (argCount > 2 ? (FlexQuery)args[2].evaluate(ctx) : null);
		
		// An Object[] is searched with findInArray; any other non-null value is cast to Vector, so
		// a value of another kind raises ClassCastException here.
		return (elements instanceof Object[] ? queryCtx.findInArray((Object[])elements, types, filter) :
							                   queryCtx.findInVector((Vector<?>)elements, types, filter));
	}
}
