/*
 * Resolves an element's type, either against a fixed list of types parsed at bind time or against
 * type names supplied at run time. Four rows are registered: no arguments, names only, element
 * only, and element with names. The meaning of args[0] therefore depends on both argCount and its
 * value.
 */
package com.syrenix.elementquery;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMElementType;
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

public final class ResolveElementType extends ParamQuery {
	private ElementType[] resolvedTypes;
	
	public ResolveElementType() {
		super(GOMElementType.CLASS);
		
		resolvedTypes = null;
	}
	
	public static void registerResolveElementType(final QueryFactory factory) {
		ArgSpec[][] acceptedArgs = {
			null, // current element
			{ GomQueryNames.ELEMENT_TYPE_NAMES_KEY }, // current element, type names
			{ GomQueryNames.ELEMENT_KEY2 }, // element
			{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_NAMES_KEY }, // element, type names
		};
		
		factory.defineRows("resolveElementType", acceptedArgs, TemplateConstants.gomContextClasses, new ResolveElementType());
	}
	
	/** Resolve the elemental type once if it is fixed. */
	@Override
	public FlexQuery bind(final ExecutionContext context) throws FlexQueryException {
		FlexQuery dynamicArg;
		
		// Requiring a string result type keeps the element-only row, whose single argument is an
		// element, from being parsed as a type list.
		if (argCount > 0 && (dynamicArg = args[argCount - 1]).getResultType() == STRING_CLASS &&
			dynamicArg.isApplicable(context)) {
			TypeRegistry registry = (TypeRegistry)context.getResult();
			if (registry != null) {
				try {
					resolvedTypes = registry.parseTypeList((String)dynamicArg.evaluate(context));
				} catch (SyreNixException ex) {
					throw new FlexQueryException(ex, dynamicArg.getDescriptor());
				}
			}
		}
		
		return this;
	}
	
	@Override
	public Object evaluate(final ExecutionContext ctx) throws SyreNixException {
		if (resolvedTypes != null) {
			// A cache exists only for the names-only or element-with-names rows, so one argument
			// means the current node and two mean args[0] is the element.
			ElementNode node = (argCount == 1 ? ((QueryContext)ctx.getContext()).currentContextNode() : // Current node
											    (ElementNode)args[0].evaluate(ctx));
			// A cached call on a missing element falls through to the final null.
			if (node != null) {
				return node.resolveType(resolvedTypes);
			}
		} else {
			ElementNode node;
			// Without a cache the runtime value decides. An ElementNode is the element; anything
			// else is taken as the names for the current node; a null element with names gives null.
			Object arg = (argCount > 0 ? args[0].evaluate(ctx) : null);
			String typeNames = null;
			
			if (arg instanceof ElementNode) {
				node = (ElementNode)arg;
				if (argCount > 1) {
					typeNames = (String)args[1].evaluate(ctx);
				}
			} else {
				if (argCount > 1) {
					// Two arguments whose first value is not an element, null included, give null
					// without consulting the current node.
					return null;
				}
				node = ((QueryContext)ctx.getContext()).currentContextNode();
				if (arg != null) {
					typeNames = (String)arg;
				}
			}
			
			if (node != null) {
				// With no arguments, or a null names argument, typeNames stays null and
				// resolveTypeNamed receives null.
				return node.resolveTypeNamed(typeNames);
			}
		}
		
		return null;
	}
}
