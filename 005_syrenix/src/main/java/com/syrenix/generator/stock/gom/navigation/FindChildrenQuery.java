package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Returns an enumeration of child element contexts matching the given element
 * type and optional condition.
 */
final public class FindChildrenQuery extends ParamQuery {

	// child type specifier
	// attempts to resolve it at optimization time
	// if not successful, the child type specifier is resolved at runtime
	private String childName = null;
	/**
	 * Types resolved with no parent at optimize time. When non-null, evaluate uses them directly.
	 */
	private ElementType[] childNodes = null;

	// cache for the resolved child type specifier -
	// shortcut to avoid runtime resolution, when the context node does not
	// change
	private ElementType[] cachedChildNodes = null;
	/**
	 * Identity of the parent the cache holds; any other element object triggers re-resolution.
	 */
	private ElementType cachedParent = null;

	public FindChildrenQuery() {
		// Declares the value type as an enumeration, matching the list returned from evaluate.
		super(ENUMERATION_CLASS);
	}

	public static void registerFindChildren(com.syrenix.api.flexquery.QueryFactory registry) {
		registry.defineRows("findChildren", new com.syrenix.api.flexquery.ArgSpec[][] { { GomQueryNames.elementTypeSpecKey },
				{ GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey },
				{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey },
				{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey } },
				TemplateConstants.gomContextClasses, new FindChildrenQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// The spec's position depends on whether an element argument precedes it: string first
		// argument means index 0, otherwise index 1.
		FlexQuery childTypeQuery = args[(args[0].getResultType() == STRING_CLASS) ? 0 : 1];
		// optimize the child type specifier
		if (!childTypeQuery.isApplicable(context)) {
			return this;
		}

		TypeRegistry mdr = (TypeRegistry) context.getResult();
		if (mdr == null) {
			return this;
		}
		try {
			// Assigned before resolving, so a kind-3 failure leaves childName set with childNodes
			// null, selecting the cached branch in evaluate.
			childName = (String) childTypeQuery.evaluate(context);
			childNodes = mdr.resolveChildTypes((ElementType) null, childName);
		} catch (LocationPathException ex) {
			// failure kind 3 leaves the resolution to runtime
			if (ex.getKind() != LocationPathException.STEP_FATAL) {
				throw new FlexQueryException(ex, childTypeQuery.getDescriptor());
			}
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, childTypeQuery.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException {
		QueryContext output = (QueryContext) context.getContext();
		FlexQuery parentQuery = args[0];

		// retrieve and check the context node and the child node types
		final ElementNode contextNode;
		final ElementType[] childPossibilities;
		if (this.childNodes != null) {
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextNode = output.currentContextNode();
			} else {
				contextNode = (ElementNode) parentQuery.evaluate(context);
			}
			if (contextNode == null) {
				// A missing node yields the shared empty list rather than null.
				return ArrayUtil.EMPTY_ARRAY;
			}
			childPossibilities = this.childNodes;
		} else if (this.childName != null) {
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextNode = output.currentContextNode();
			} else {
				contextNode = (ElementNode) parentQuery.evaluate(context);
			}
			if (contextNode == null) {
				return ArrayUtil.EMPTY_ARRAY;
			}
			// Re-resolves only when the parent element object differs from the cached one; the
			// cache holds one parent at a time.
			if (this.cachedParent != contextNode.getEffectiveType()) {
				this.cachedParent = contextNode.getEffectiveType();
				this.cachedChildNodes = contextNode.getSource().resolveChildTypes(this.cachedParent,
						this.childName);
			}
			childPossibilities = this.cachedChildNodes;
		} else {
			String specificator;
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextNode = output.currentContextNode();
				specificator = (String) parentQuery.evaluate(context);
			} else {
				contextNode = (ElementNode) parentQuery.evaluate(context);
				FlexQuery childTypeQuery = args[1];
				specificator = (String) childTypeQuery.evaluate(context);
			}
			if (contextNode == null) {
				return ArrayUtil.EMPTY_ARRAY;
			}
			// Neither field set: the spec is evaluated and resolved against this parent on every
			// call, uncached.
			childPossibilities = contextNode.getSource().resolveChildTypes(contextNode.getEffectiveType(),
					specificator);
		}
		// check the additional condition
		final FlexQuery filterQuery = args[this.argCount - 1];
		final FlexQuery conditionQuery;
		// A string last argument is the type spec, meaning no filter was given. A filter that
		// evaluates to null also leaves conditionQuery null.
		if (filterQuery.getResultType() != STRING_CLASS) {
			conditionQuery = (FlexQuery) filterQuery.evaluate(context);
		} else {
			conditionQuery = null;
		}

		// now return the children of the given type
		return contextNode.getChildren(childPossibilities).elements(output, conditionQuery);
	}

}
