package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

/**
 * Single-argument "getElementTypes" registered as the default row. It resolves a type spec string
 * to an ElementType[], once at bind time when possible.
 */
public final class GetCachedElementTypes extends ParamQuery {
	/** The cached element types. This value can be set when the query is bound if the type argument is a constant string. */
	private ElementType[] cachedTypes;
	
	public GetCachedElementTypes() {
		super(GOMElementType.ARRAY);
		
		cachedTypes = null;
	}
	
	public static void registerGetCachedElementTypes(final QueryFactory factory) {
		ArgSpec[] acceptedArgs = {
			GomQueryNames.ELEMENT_TYPE_SPEC_KEY,
		};
		
		factory.defineDefault("getElementTypes", acceptedArgs, TemplateConstants.gomContextClasses, new GetCachedElementTypes());
	}
	
	/** Cache argument 0 for the element type if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		FlexQuery typeArg = args[0];
		
		// If the argument is not applicable or there is no type system, the field stays null and
		// each evaluation resolves again.
		if (typeArg.isApplicable(context)) {
			TypeRegistry registry = (TypeRegistry)context.getResult();
			if (registry != null) {
				try {
					cachedTypes = registry.resolveElementTypes((String)typeArg.evaluate(context), true);
				} catch (SyreNixException ex) {
					throw new FlexQueryException(ex, typeArg.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementType[] types;
		
		if (cachedTypes != null) {
			types = cachedTypes;
		} else {
			String typeName = (String)args[0].evaluate(ctx);
			
			// Resolve the types named by the type argument
			TypeRegistry registry = (TypeRegistry)ctx.getResult();
			
			// Resolves through the context's type system at evaluation time, the same source bind
			// uses.
			types = registry.resolveElementTypes(typeName, true);
		}
		
		// The cached array is returned by reference on every call, so a caller that changes it
		// affects later evaluations.
		return types;
	}
}
