/*
 * Collects the predecessors of an element up to the first one matching a stop type; a boolean
 * argument decides whether that matching element is included, and getPredecessorsUntil does the
 * gathering. The boolean is always the last argument and the type spec the one before it. A
 * two-argument call therefore works on the current context node, and a three-argument call on
 * args[0]. bind resolves a constant type spec once into stopTypes; otherwise evaluate resolves the
 * name on each call through the element's source registry.
 */
package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.api.SyreNixException;

import java.util.Vector;

public final class GetPredecessorsUntilType extends ParamQuery {
	/** The cached element type filter. This value can be set when the query is bound if the type argument is a constant string. */
	private ElementType[] stopTypes;
	
	public GetPredecessorsUntilType() {
		super(VECTOR_CLASS);
		
		stopTypes = null;
	}
	
	public static void registerGetPredecessorsUntilType(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			{ GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.INCLUDED_KEY },
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.INCLUDED_KEY },
		};
		
		factory.defineRows("getPredecessorsUntilType", acceptedArgs, TemplateConstants.gomContextClasses,
						   new GetPredecessorsUntilType());
	}
	
	/** Caches the element types given by the type argument if it is a constant string. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		// argCount - 2 skips the trailing inclusive flag: index 0 for (typeSpec, included), index
		// 1 for (element, typeSpec, included).
		FlexQuery typeArg = args[argCount - 2];
		
		if (!typeArg.isApplicable(context)) {
			return this;
		}
		TypeRegistry registry = (TypeRegistry)context.getResult();
		if (registry == null) {
			return this;
		}
		
		try {
			stopTypes = registry.resolveElementTypes((String)typeArg.evaluate(context), true);
		} catch (SyreNixException ex) {
			throw new FlexQueryException(ex, typeArg.getDescriptor());
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementNode node;
		boolean inclusive;
		ElementType[] types;
		
		if (stopTypes != null) { // Cached element type
			if (argCount == 2) { // Current node
				node = ((QueryContext)ctx.getContext()).currentContextNode();
				// In the current-node row the flag is argument 1; in the element row it is
				// argument 2.
				inclusive = evalBoolArg(ctx, 1);
			} else { // Node arg
				node = (ElementNode)args[0].evaluate(ctx);
				inclusive = evalBoolArg(ctx, 2);
			}
			
			// A missing element yields an empty Vector rather than null, matching the vector
			// result type given in the constructor; the flag has already been evaluated at this
			// point.
			if (node == null) {
				return new Vector<Object>();
			}
			types = stopTypes;
		} else {
			String typeName;
			
			if (argCount == 2) { // Current node
				QueryContext queryCtx = (QueryContext)ctx.getContext();
				
				node = queryCtx.currentContextNode();
				typeName = (String)args[0].evaluate(ctx);
				inclusive = evalBoolArg(ctx, 1);
			} else { // Node arg
				node = (ElementNode)args[0].evaluate(ctx);
				typeName = (String)args[1].evaluate(ctx);
				inclusive = evalBoolArg(ctx, 2);
			}
			
			if (node == null) {
				return new Vector<Object>();
			}
			types = node.getSource().resolveElementTypes(typeName, true);
		}
		
		return node.getPredecessorsUntil(types, inclusive);
	}
}
