/*
 * Implements "getPredecessorsUntilType", which returns a Vector of the node's predecessors
 * collected up to a given element type. The last argument controls whether that element is
 * included. The node, given or the current context node, comes first when present, so the
 * specifier sits at argCount - 2. bind resolves the specifier when possible, and evaluate
 * otherwise resolves it per call with the node's registry. The inclusion flag is evaluated on
 * every call in both paths.
 */
package com.syrenix.generator.stock.gom.types;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

import java.util.Vector;

/**
 * Collects all predecessors of the given context node until a given element
 * type, returning a vector of ElementNode objects representing the collected
 * elements.
 */
final public class GetPredecessorsUntilTypeQuery extends ParamQuery {

	/** The sought predecessor types. */
	private ElementType[] predecessorTypes = null;

	/**
	 * Constructor - set the value type of this query.
	 */
	public GetPredecessorsUntilTypeQuery() {
		// This declares that the query yields VECTOR_CLASS.
		super(VECTOR_CLASS);
	}

	/**
	 * Registers the query(s) in the query registry.
	 * 
	 * @param registry the query registry
	 */
	public static void registerGetPredecessorsUntilType(com.syrenix.api.flexquery.QueryFactory registry) {
		// In both rows the flag is the last argument and the specifier is the one before it.
		registry.defineRows(
				"getPredecessorsUntilType", new com.syrenix.api.flexquery.ArgSpec[][] {
						{ GomQueryNames.elementTypeSpecKey, GomQueryNames.includedKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey, GomQueryNames.includedKey } },
				TemplateConstants.gomContextClasses, new GetPredecessorsUntilTypeQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// With 2 arguments this is args[0]. With 3 arguments it is args[1], after the node.
		FlexQuery query = args[argCount - 2];
		if (!query.isApplicable(context)) {
			return this;
		}
		TypeRegistry mdr = (TypeRegistry) context.getResult();
		if (mdr == null) {
			return this;
		}
		try {
			// The flag true matches the runtime call below, so both paths resolve the same way.
			predecessorTypes = mdr.resolveElementTypes((String) query.evaluate(context), true);
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, query.getDescriptor());
		}
		return this;
	}

	@Override
	public Object evaluate(ExecutionContext context) throws SyreNixException {
		final ElementNode contextNode;
		final boolean inclusively;
		final ElementType[] predecessorTypes;
		if (this.predecessorTypes != null) {
			// argCount 2 means no node argument, so the flag is at index 1. Otherwise it is at
			// index 2.
			if (this.argCount == 2) {
				QueryContext output = (QueryContext) context.getContext();
				contextNode = output.currentContextNode();
				inclusively = evalBoolArg(context, 1);
			} else {
				FlexQuery contextNodeQuery = args[0];
				contextNode = (ElementNode) contextNodeQuery.evaluate(context);
				inclusively = evalBoolArg(context, 2);
			}
			if (contextNode == null) {
				// A null node yields a new, empty Vector rather than null.
				return new Vector<ElementNode>();
			}
			predecessorTypes = this.predecessorTypes;
		} else {
			String predecessorTypesExpression;
			if (this.argCount == 2) {
				QueryContext output = (QueryContext) context.getContext();
				contextNode = output.currentContextNode();
				FlexQuery typeExpressionQuery = args[0];
				predecessorTypesExpression = (String) typeExpressionQuery.evaluate(context);
				inclusively = evalBoolArg(context, 1);
			} else {
				FlexQuery contextQuery = args[0];
				contextNode = (ElementNode) contextQuery.evaluate(context);
				FlexQuery typeExpressionQuery = args[1];
				predecessorTypesExpression = (String) typeExpressionQuery.evaluate(context);
				inclusively = evalBoolArg(context, 2);
			}
			if (contextNode == null) {
				return new Vector<ElementNode>();
			}
			// This uses the node's own registry, unlike bind, which uses the execution context
			// result.
			TypeRegistry mdr = contextNode.getSource();
			predecessorTypes = mdr.resolveElementTypes(predecessorTypesExpression, true);
		}

		// inclusively is passed through here unchanged.
		return contextNode.getPredecessorsUntil(predecessorTypes, inclusively);
	}

}
