/*
 * Tests whether an element is an instance of any of a set of types, answering with Boolean.TRUE or
 * Boolean.FALSE and never null. When the bind context's result is a type registry, bind resolves a
 * constant type spec once into cachedTypes, and evaluate then reads only the element. Otherwise
 * the type name is evaluated and resolved through the element's source registry on every call.
 */
package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

public final class InstanceOfCheck extends BoolQuery {
	/** The cached element type filter. This value can be set when the query is bound if the type argument is a constant string. */
	private ElementType[] cachedTypes;
	
	public InstanceOfCheck() {
		cachedTypes = null;
	}
	
	public static void registerInstanceOfCheck(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			{ GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
		};
		
		factory.defineRows("instanceOf", acceptedArgs, TemplateConstants.gomContextClasses, new InstanceOfCheck());
	}
	
	/** Caches the type filter given by the last argument if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		// The type spec is the last argument in both rows: index 0 with the current node, or index
		// 1 after an element.
		FlexQuery queryArg = args[argCount - 1];
		
		if (queryArg.isApplicable(context)) {
			TypeRegistry registry = (TypeRegistry)context.getResult();
			if (registry != null) {
				try {
					cachedTypes = registry.resolveElementTypes((String)queryArg.evaluate(context));
				} catch (SyreNixException ex) {
					throw new FlexQueryException(ex, queryArg.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		if (cachedTypes != null) {
			ElementNode node = (argCount == 1 ? ((QueryContext)ctx.getContext()).currentContextNode() : // Current node
								                (ElementNode)args[0].evaluate(ctx));
			// A null element counts as no match and gives FALSE.
			return (node != null && node.matchesAnyOf(cachedTypes) ? Boolean.TRUE : Boolean.FALSE);
		}
		
		ElementNode node;
		String typeName;
		
		if (argCount == 1) {
			QueryContext queryCtx = (QueryContext)ctx.getContext();
			
			node = queryCtx.currentContextNode();
			typeName = (String)args[0].evaluate(ctx);
		} else {
			node = (ElementNode)args[0].evaluate(ctx);
			typeName = (String)args[1].evaluate(ctx);
		}
		
		// The null test on node comes first, so getSource is never called on a missing element;
		// the type name has still been evaluated before that test.
		return (node != null && node.matchesAnyOf(node.getSource().resolveElementTypes(typeName)) ? Boolean.TRUE : Boolean.FALSE);
	}
}
