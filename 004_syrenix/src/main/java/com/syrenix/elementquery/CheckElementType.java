/*
 * Filters an element by type: evaluation returns the chosen element when it matches any of the
 * resolved types, and null otherwise, including when the element itself is null. bind runs first.
 * When the type argument is applicable and the bind context's result is a type registry, bind
 * resolves the types once into typeFilter, and evaluate then skips the type argument. Without that
 * cache, the type name is evaluated and resolved on every call through the element's own source
 * registry.
 */
package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

public final class CheckElementType extends GOMElementBase {
	/** The cached element type filter. This value can be set when the query is bound if the type argument is a constant string. */
	private ElementType[] typeFilter;
	
	public CheckElementType() {
		typeFilter = null;
	}
	
	public static void registerCheckElementType(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			{ GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
		};
		
		factory.defineRows("checkElementType", acceptedArgs, TemplateConstants.gomContextClasses, new CheckElementType());
	}
	
	/** Caches the type filter given by the last argument if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		// The type spec is always the last argument: index 0 in the one-argument row, and index 1
		// when an element comes first.
		FlexQuery typeArg = args[argCount - 1];
		
		if (typeArg.isApplicable(context)) {
			TypeRegistry registry = (TypeRegistry)context.getResult();
			if (registry != null) {
				try {
					typeFilter = registry.resolveElementTypes((String)typeArg.evaluate(context));
				} catch (SyreNixException ex) {
					// A resolution failure is rethrown as a query exception tied to the type
					// argument's descriptor, so a bad constant is reported at bind time.
					throw new FlexQueryException(ex, typeArg.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementNode node;
		if (typeFilter != null) {
			// With one argument the element is the current context node; with two it is the value
			// of args[0].
			node = (argCount == 1 ? ((QueryContext)ctx.getContext()).currentContextNode() : // Current node
			 					  	(ElementNode)args[0].evaluate(ctx));
			if (node != null && node.matchesAnyOf(typeFilter)) {
				return node;
			}
		} else {
			String typeName;
			
			if (argCount == 1) { // Current node
				QueryContext queryCtx = (QueryContext)ctx.getContext();
				
				node = queryCtx.currentContextNode();
				typeName = (String)args[0].evaluate(ctx);
			} else { // Node arg
				node = (ElementNode)args[0].evaluate(ctx);
				typeName = (String)args[1].evaluate(ctx);
			}
			
			if (node != null) {
				TypeRegistry registry = node.getSource();
				// This local shadows the field, so the types resolved here serve this call only
				// and are not kept for later calls.
				ElementType[] typeFilter = registry.resolveElementTypes(typeName);
				
				if (node.matchesAnyOf(typeFilter)) {
					return node;
				}
			}
		}
		
		return null;
	}
}
