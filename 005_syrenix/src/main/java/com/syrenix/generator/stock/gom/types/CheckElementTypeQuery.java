/*
 * Implements "checkElementType", which returns the node (given, or the current context node) when
 * it matches any of the given element types, and null otherwise. bind resolves the specifier,
 * which is always the last argument, through the registry found in the execution context result.
 * If that is not possible, evaluate resolves the string on each call with the node's own registry
 * and does not store the result.
 */
package com.syrenix.generator.stock.gom.types;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns the context if its node is of the given element type (or at least one of several element types).
 */
final public class CheckElementTypeQuery extends com.syrenix.api.generator.GOMElementBase {

	/** The sought element types. */
	private ElementType[] elementTypes = null;

	/**
	 * Registers the query(s) in the query registry.
	 * 
	 * @param registry the query registry
	 */
	public static void registerCheckElementType(com.syrenix.api.flexquery.QueryFactory registry) {
		// The two rows are the specifier alone, and a node followed by the specifier.
		registry.defineRows("checkElementType",
				new com.syrenix.api.flexquery.ArgSpec[][] { { GomQueryNames.elementTypeSpecKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey } }, TemplateConstants.gomContextClasses,
				new CheckElementTypeQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Index argCount - 1 is the specifier in both rows. For example, with two arguments it is
		// args[1].
		FlexQuery elementTypeQuery = args[argCount - 1];
		if (elementTypeQuery.isApplicable(context)) {
			TypeRegistry mdr = (TypeRegistry) context.getResult();
			if (mdr != null) {
				try {
					// Any SyreNixException here fails binding. If the query is not applicable or
					// the registry is null, elementTypes stays null.
					this.elementTypes = mdr.resolveElementTypes((String) elementTypeQuery.evaluate(context));
				} catch (SyreNixException e) {
					throw new FlexQueryException(e, elementTypeQuery.getDescriptor());
				}
			}
		}
		return this;
	}

	@Override
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		// retrieve and check the context node
		if (this.elementTypes != null) {
			ElementNode contextNode;
			// With one argument no node was given, so the current context node is checked.
			if (this.argCount == 1) {
				QueryContext output = (QueryContext) context.getContext();
				contextNode = output.currentContextNode();
			} else {
				FlexQuery nodeQuery = args[0];
				contextNode = (ElementNode) nodeQuery.evaluate(context);
			}
			// A null node or a failed match falls through to the final null.
			if (contextNode != null && contextNode.matchesAnyOf(this.elementTypes)) {
				return contextNode;
			}
		} else {
			ElementNode contextNode;
			String elementTypesExpression;
			if (this.argCount == 1) {
				QueryContext output = (QueryContext) context.getContext();
				contextNode = output.currentContextNode();
				FlexQuery elementTypeQuery = args[0];
				elementTypesExpression = (String) elementTypeQuery.evaluate(context);
			} else {
				FlexQuery nodeQuery = args[0];
				contextNode = (ElementNode) nodeQuery.evaluate(context);
				FlexQuery elementTypeQuery = args[1];
				elementTypesExpression = (String) elementTypeQuery.evaluate(context);
			}
			if (contextNode != null) {
				// These types are local to this call and are resolved again on each evaluation.
				ElementType[] elementTypes = contextNode.getSource().resolveElementTypes(elementTypesExpression);
				if (contextNode.matchesAnyOf(elementTypes)) {
					return contextNode;
				}
			}
		}
		// The caller receives null both when the node is missing and when it does not match.
		return null;
	}
}
