package com.syrenix.generator.stock.gom.navigation;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.location.LocationPathException;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.generator.stock.gom.GomQueryNames;

/**
 * Finds in a language element the first child matching the given element type.
 */
final public class FindChildQuery extends GOMElementBase {

	// child type specifier
	// attempts to resolve it at optimization time
	// if not successful, the child type specifier is resolved at runtime
	private String childName = null;
	/**
	 * Types resolved with no parent at optimize time. When non-null, no per-call resolution
	 * happens.
	 */
	private ElementType[] childNodes = null;

	// cache for the resolved child type specifier -
	// shortcut to avoid runtime resolution, when the context node does not
	// change
	private ElementType[] cachedChildNodes = null;
	/**
	 * Last parent element the cache was built for, compared by reference.
	 */
	private ElementType cachedParent = null;

	public static void registerFindChild(com.syrenix.api.flexquery.QueryFactory registry) {
		registry.defineRows("findChild", new com.syrenix.api.flexquery.ArgSpec[][] { { GomQueryNames.elementTypeSpecKey },
				{ GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey },
				{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey },
				{ GomQueryNames.elementKey, GomQueryNames.elementTypeSpecKey, GomQueryNames.filterQueryKey } },
				TemplateConstants.gomContextClasses, new FindChildQuery());
	}

	@Override
	public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
		// Argument 0 is the type spec when it is a string (no element form); otherwise the element
		// comes first and the spec is argument 1.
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
			// childName is assigned before resolving, so a kind-3 failure keeps it and evaluate
			// takes the cached per-parent branch.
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
				// A missing node returns null before any type resolution or filter evaluation.
				return null;
			}
			childPossibilities = this.childNodes;
		} else if (this.childName != null) {
			if (parentQuery.getResultType() == STRING_CLASS) {
				contextNode = output.currentContextNode();
			} else {
				contextNode = (ElementNode) parentQuery.evaluate(context);
			}
			if (contextNode == null) {
				return null;
			}
			// The cached types are reused only while the same element object is the parent.
			if (this.cachedParent != contextNode.getEffectiveType()) {
				this.cachedParent = contextNode.getEffectiveType();
				this.cachedChildNodes = contextNode.getSource().resolveChildTypes(this.cachedParent,
						this.childName);
			}
			childPossibilities = this.cachedChildNodes;
		} else {
			// Fallback when optimize resolved nothing: the spec is evaluated and resolved against
			// this parent every call.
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
				return null;
			}
			childPossibilities = contextNode.getSource().resolveChildTypes(contextNode.getEffectiveType(),
					specificator);
		}

		// now return the first child of the given type
		// check the additional condition
		final FlexQuery filterQuery = args[this.argCount - 1];
		FlexQuery conditionQuery = null;
		// Only the forms ending in a filter have a non-string last argument. In the other two
		// forms the last argument is the type spec.
		if (filterQuery.getResultType() != STRING_CLASS) {
			conditionQuery = (FlexQuery) filterQuery.evaluate(context);
		}
		// conditionQuery may be null here, both for forms without a filter and for a filter that
		// evaluates to null.
		return contextNode.findChild(output, childPossibilities, conditionQuery);
	}

}
