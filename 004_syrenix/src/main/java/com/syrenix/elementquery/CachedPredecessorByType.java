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

/**
 * Variant of "findPredecessorByType" whose type argument is a type spec string. It is resolved
 * once at bind time when possible, otherwise on every evaluation.
 */
public final class CachedPredecessorByType extends GOMElementBase {
	/** 
	 * The cached element types. This value can be set when the query is bound if the type argument is a constant string.
	 */
	private ElementType[] cachedTypes;
	
	public CachedPredecessorByType() {
		cachedTypes = null;
	}
	
	public static void registerCachedPredecessorByType(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			{ GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY },
		};
		
		factory.defineRows("findPredecessorByType", acceptedArgs, TemplateConstants.gomContextClasses, new CachedPredecessorByType());
	}
	
	/** Caches the element types given by the last argument if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		// In both accepted rows the type spec is the last argument.
		FlexQuery queryArg = args[argCount - 1];
		
		// Leaving cachedTypes null makes evaluate resolve the name on each call.
		if (!queryArg.isApplicable(context)) {
			return this;
		}
		TypeRegistry registry = (TypeRegistry)context.getResult();
		if (registry == null) {
			return this;
		}
		
		// Resolve the types named by the type argument
		try {
			cachedTypes = registry.resolveElementTypes((String)queryArg.evaluate(context), true);
		} catch (SyreNixException ex) {
			// Resolution errors are reported against the type argument's descriptor.
			throw new FlexQueryException(ex, queryArg.getDescriptor());
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementNode node;
		ElementType[] types;
		
		if (cachedTypes != null) { // Cached element type
			// With a cached result only the node is evaluated; the type argument is not evaluated
			// again.
			node = (argCount == 1 ? ((QueryContext)ctx.getContext()).currentContextNode() : // Current node
								    (ElementNode)args[0].evaluate(ctx));
			if (node == null) {
				return null;
			}
			types = cachedTypes;
		} else { // Evaluate current element type
			String typeName;
			
			if (argCount == 1) { // Current node
				QueryContext queryCtx = (QueryContext)ctx.getContext();
				
				node = queryCtx.currentContextNode();
				typeName = (String)args[0].evaluate(ctx);
			} else { // Node arg
				node = (ElementNode)args[0].evaluate(ctx);
				typeName = (String)args[1].evaluate(ctx);
			}
			
			// The node is checked before the name is resolved, so a bad name goes unreported when
			// there is no node.
			if (node == null) {
				return null;
			}
			
			// The uncached path resolves through the node's own source registry, not the bind-time
			// type system.
			types = node.getSource().resolveElementTypes(typeName, true);
		}
		
		return node.getPredecessorMatching(types);
	}
}
