/*
 * Finds the nearest predecessor of an element that matches one of a set of types given as an
 * already resolved array rather than a type spec. CachedPredecessorByType defines the same query
 * name with type-spec arguments.
 */
package com.syrenix.elementquery;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.api.SyreNixException;

public final class FindPredecessorByType extends GOMElementBase {
	
	public FindPredecessorByType() {
	}
	
	public static void registerFindPredecessorByType(final QueryFactory factory) {
		ArgSpec elementTypesArg = new ArgSpec("elementTypes", GOMElementType.ARRAY);
		ArgSpec[][] acceptedArgs = {
			{ elementTypesArg },
			{ GomQueryNames.ELEMENT_KEY2, elementTypesArg },
		};
		
		factory.defineRows("findPredecessorByType", acceptedArgs, TemplateConstants.gomContextClasses, new FindPredecessorByType());
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		ElementNode node;
		ElementType[] types;
		
		// One argument means the current context node, with args[0] as the array; two arguments
		// mean args[0] is the element and args[1] the array.
		if (argCount == 1) {
			QueryContext queryCtx = (QueryContext)ctx.getContext();
			
			node = queryCtx.currentContextNode();
			types = (ElementType[])args[0].evaluate(ctx);
		} else {
			node = (ElementNode)args[0].evaluate(ctx);
			types = (ElementType[])args[1].evaluate(ctx);
		}
		
		// A missing node or a missing type array yields null without searching.
		if (node == null || types == null) {
			return null;
		}
		
		return node.getPredecessorMatching(types);
	}
}
