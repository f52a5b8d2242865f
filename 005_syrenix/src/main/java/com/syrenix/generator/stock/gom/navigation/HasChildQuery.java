package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.core.ResolveException;
import com.syrenix.dsm.Element;
import com.syrenix.dsm.ElementRegistry;
import com.syrenix.generator.stock.ElementContext;
import com.syrenix.generator.HtmlOutput;
import com.syrenix.generator.stock.QueryTypes;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Checks if the given context element has one or more child elements of the
 * given type (optionally satisfying an additional condition).
 */
final public class HasChildQuery extends BoolQuery {

	// child type specifier (optional)
	// attempts to resolve it at optimization time
	// if not successful, the child type specifier is resolved at runtime
	private String childName = null;
	/**
	 * Types resolved with no parent; when non-null, evaluate skips all per-call resolution.
	 */
	private Element[] childNodes = null;

	// cache for the resolved child type specifier -
	// shortcut to avoid runtime resolution, when the context node does not
	// change
	private Element[] cachedChildNodes = null;
	/**
	 * Compared by reference, so resolution reruns only when the context's element object changes.
	 */
	private Element cachedParent = null;

	public static void registerHasChild(com.syrenix.api.flexquery.QueryRegistry registry) {
		registry.registerVariants("hasChild",
				new com.syrenix.api.flexquery.ArgumentSpec[][] { { GomQueryNames.elementTypeSpecKey },
						{ GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey,
								GomQueryNames.filterQueryKey } },
				QueryTypes.RESULT_TYPE, new HasChildQuery());
	}

	@Override
	public FlexQuery optimize(QueryContext context) throws FlexQueryException {
		// A string first argument means the form without an element, so the type spec is argument
		// 0; otherwise it is argument 1.
		FlexQuery childTypeQueryParent = arguments[(arguments[0].getValueType() == STRING_TYPE) ? 0 : 1];
		// optimize the child type specifier
		if (!childTypeQueryParent.isNullable(context)) {
			return this;
		}

		ElementRegistry mdr = (ElementRegistry) context.getRegistry();
		if (mdr == null) {
			return this;
		}
		try {
			// childName is set before resolving. A kind-3 failure therefore leaves childName set
			// and childNodes null, which routes evaluate to the per-parent cached branch.
			childName = (String) childTypeQueryParent.evaluate(context);
			childNodes = mdr.resolveTypeExpression(null, childName);
		} catch (ResolveException ex) {
			// failure kind 3 leaves the resolution to runtime
			if (ex.getKind() != 3) {
				throw new FlexQueryException(ex, childTypeQueryParent.getInfo());
			}
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, childTypeQueryParent.getInfo());
		}
		return this;
	}

	public Object evaluate(QueryContext context) throws SyreNixException {
		FlexQuery parentQuery = arguments[0];
		HtmlOutput output = (HtmlOutput) context.getOutput();

		// retrieve and check the context node and the child node
		// types
		final ElementContext contextElement;
		final Element[] potentialChildNodes;
		if (this.childNodes != null) {
			if (parentQuery.getValueType() == STRING_TYPE) {
				contextElement = output.getCurrentContext();
			} else {
				contextElement = (ElementContext) parentQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			potentialChildNodes = this.childNodes;
		} else if (this.childName != null) {
			if (parentQuery.getValueType() == STRING_TYPE) {
				contextElement = output.getCurrentContext();
			} else {
				contextElement = (ElementContext) parentQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			// Parent-relative resolution is cached for the last parent only. Alternating between
			// two parents resolves on every call.
			if (this.cachedParent != contextElement.getElement()) {
				this.cachedParent = contextElement.getElement();
				this.cachedChildNodes = contextElement.getElementRegistry().resolveTypeExpression(cachedParent,
						childName);
			}
			potentialChildNodes = this.cachedChildNodes;
		} else {
			// Neither field is set, so the spec is evaluated and resolved against the actual
			// parent on every call, with no caching.
			String childNodeType;
			if (parentQuery.getValueType() == STRING_TYPE) {
				contextElement = output.getCurrentContext();
				childNodeType = (String) parentQuery.evaluate(context);
			} else {
				contextElement = (ElementContext) parentQuery.evaluate(context);
				FlexQuery childNodeTypeQuery = arguments[1];
				childNodeType = (String) childNodeTypeQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			potentialChildNodes = contextElement.getElementRegistry().resolveTypeExpression(contextElement.getElement(),
					childNodeType);
		}

		// check the additional condition
		final FlexQuery filterQuery = arguments[this.argCount - 1];
		// A string last argument is the type spec itself, so only the two forms ending in a filter
		// take this path.
		if (filterQuery.getValueType() != STRING_TYPE) {
			final FlexQuery condition = (FlexQuery) filterQuery.evaluate(context);
			// A filter evaluating to null falls through to the plain "count > 0" test.
			if (condition != null) {
				return (contextElement.select(potentialChildNodes).matches(output, condition)) ? Boolean.TRUE
						: Boolean.FALSE;
			}
		}

		// now count the children of the given type
		return (contextElement.count(potentialChildNodes) > 0) ? Boolean.TRUE : Boolean.FALSE;
	}

}
