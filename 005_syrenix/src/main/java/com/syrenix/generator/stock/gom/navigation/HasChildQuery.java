package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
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
	private ElementType[] childNodes = null;

	// cache for the resolved child type specifier -
	// shortcut to avoid runtime resolution, when the context node does not
	// change
	private ElementType[] cachedChildNodes = null;
	/**
	 * Compared by reference, so resolution reruns only when the context's element object changes.
	 */
	private ElementType cachedParent = null;

	public static void registerHasChild(com.syrenix.api.flexquery.QueryFactory registry) {
		registry.defineRows("hasChild",
				new com.syrenix.api.flexquery.ArgSpec[][] { { GomQueryNames.elementTypeSpecKey },
						{ GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey },
						{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey,
								GomQueryNames.filterQueryKey } },
				TemplateConstants.gomContextClasses, new HasChildQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// A string first argument means the form without an element, so the type spec is argument
		// 0; otherwise it is argument 1.
		FlexQuery childTypeQueryParent = args[(args[0].getResultType() == STRING_CLASS) ? 0 : 1];
		// optimize the child type specifier
		if (!childTypeQueryParent.isApplicable(context)) {
			return this;
		}

		TypeRegistry mdr = (TypeRegistry) context.getResult();
		if (mdr == null) {
			return this;
		}
		try {
			// childName is set before resolving. A kind-3 failure therefore leaves childName set
			// and childNodes null, which routes evaluate to the per-parent cached branch.
			childName = (String) childTypeQueryParent.evaluate(context);
			childNodes = mdr.resolveChildTypes((ElementType) null, childName);
		} catch (LocationPathException ex) {
			// failure kind 3 leaves the resolution to runtime
			if (ex.getKind() != LocationPathException.STEP_FATAL) {
				throw new FlexQueryException(ex, childTypeQueryParent.getDescriptor());
			}
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, childTypeQueryParent.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException {
		FlexQuery parentQuery = args[0];
		QueryContext output = (QueryContext) context.getContext();

		// retrieve and check the context node and the child node
		// types
		final ElementNode contextElement;
		final ElementType[] potentialChildNodes;
		if (this.childNodes != null) {
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextElement = output.currentContextNode();
			} else {
				contextElement = (ElementNode) parentQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			potentialChildNodes = this.childNodes;
		} else if (this.childName != null) {
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextElement = output.currentContextNode();
			} else {
				contextElement = (ElementNode) parentQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			// Parent-relative resolution is cached for the last parent only. Alternating between
			// two parents resolves on every call.
			if (this.cachedParent != contextElement.getEffectiveType()) {
				this.cachedParent = contextElement.getEffectiveType();
				this.cachedChildNodes = contextElement.getSource().resolveChildTypes(cachedParent,
						childName);
			}
			potentialChildNodes = this.cachedChildNodes;
		} else {
			// Neither field is set, so the spec is evaluated and resolved against the actual
			// parent on every call, with no caching.
			String childNodeType;
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextElement = output.currentContextNode();
				childNodeType = (String) parentQuery.evaluate(context);
			} else {
				contextElement = (ElementNode) parentQuery.evaluate(context);
				FlexQuery childNodeTypeQuery = args[1];
				childNodeType = (String) childNodeTypeQuery.evaluate(context);
			}
			if (contextElement == null) {
				return Boolean.FALSE;
			}
			potentialChildNodes = contextElement.getSource().resolveChildTypes(contextElement.getEffectiveType(),
					childNodeType);
		}

		// check the additional condition
		final FlexQuery filterQuery = args[this.argCount - 1];
		// A string last argument is the type spec itself, so only the two forms ending in a filter
		// take this path.
		if (filterQuery.getResultType() != STRING_CLASS) {
			final FlexQuery condition = (FlexQuery) filterQuery.evaluate(context);
			// A filter evaluating to null falls through to the plain "count > 0" test.
			if (condition != null) {
				return (contextElement.getChildren(potentialChildNodes).contains(output, condition)) ? Boolean.TRUE
						: Boolean.FALSE;
			}
		}

		// now count the children of the given type
		return (contextElement.countChildren(potentialChildNodes) > 0) ? Boolean.TRUE : Boolean.FALSE;
	}

}
