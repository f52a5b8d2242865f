/*
 * Lists an element's children whose types match a child-type string, optionally keeping only those
 * a filter query accepts. bind resolves the string once when a TypeRegistry is in scope. evaluate
 * uses those matches, a per-parent-type cached resolution of the stored name, or a fresh
 * resolution of the name on each call.
 */
package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

/**
 * Finds children of a certain type, optionally matching the criteria.
 * Signature: {@code findChildren(childType [, criteria])} or
 * {@code findChildren(element, childType [, criteria])}, where
 * {@code childType} is a string and {@code criteria} evaluates to a
 * {@code FlexQuery}
 * 
 */
public final class FindChildrenQuery extends ParamQuery {
	private String childName = null;
	private ElementType[] nameMatches = null;

	public FindChildrenQuery() {
		// Declares ENUMERATION_CLASS as this query's result type.
		super(ENUMERATION_CLASS);
	}

	public static void register(QueryFactory factory) {
		// The row shapes are type alone, type with filter, element with type, and element with
		// type and filter.
		factory.defineRows("findChildren", new ArgSpec[][] { { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY } }, TemplateConstants.gomContextClasses,
				new FindChildrenQuery());
	}

	/** cached values */
	private ElementType[] cachedMatches = null;
	private ElementType cachedParent = null;

	public FlexQuery bind(ExecutionContext scope) throws FlexQueryException {
		// Index 1 is used only when args[0] is not string-typed, that is, when it supplies the
		// element.
		FlexQuery name = args[args[0].getResultType() == STRING_CLASS ? 0 : 1];
		if (!name.isApplicable(scope))
			return this;
		// bind leaves all fields unset when the name cannot be evaluated yet or the scope's result
		// is not a registry; evaluate then resolves the name on every call.
		TypeRegistry registry = (TypeRegistry) scope.getResult();
		if (registry == null)
			return this;
		try {
			this.childName = (String) name.evaluate(scope);
			this.nameMatches = registry.resolveChildTypes((ElementType) null, childName);
		} catch (LocationPathException lpe) {
			// STEP_FATAL is ignored because childName is already stored, so the query falls back
			// to per-parent resolution. Any other kind fails binding.
			if (lpe.getKind() != LocationPathException.STEP_FATAL)
				throw new FlexQueryException(lpe, name.getDescriptor());
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, name.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext scope) throws SyreNixException {
		QueryContext ctx = (QueryContext) scope.getContext();
		FlexQuery arg = args[0];
		ElementNode el;
		ElementType[] types;
		if (this.nameMatches != null) {
			el = (arg.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) arg.evaluate(scope));
			// A missing element gives the empty array constant rather than null.
			if (el == null)
				return ArrayUtil.EMPTY_ARRAY;
			types = this.nameMatches;
		} else if (childName != null) {
			el = (arg.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) arg.evaluate(scope));
			if (el == null)
				return ArrayUtil.EMPTY_ARRAY;
			// Resolution depends only on the parent's effective type, so parents sharing one
			// ElementType object in a row reuse cachedMatches.
			if (cachedParent != el.getEffectiveType()) {
				cachedParent = el.getEffectiveType();
				cachedMatches = el.getSource().resolveChildTypes(cachedParent, childName);
			}
			types = cachedMatches;
		} else {
			FlexQuery name;
			String lpc;
			if (arg.getResultType() == STRING_CLASS) {
				el = ctx.currentContextNode();
				name = arg;
				lpc = (String) name.evaluate(scope);
			} else {
				el = (ElementNode) arg.evaluate(scope);
				name = args[1];
				lpc = (String) name.evaluate(scope);
			}
			if (el == null)
				return ArrayUtil.EMPTY_ARRAY;
			types = el.getSource().resolveChildTypes(el.getEffectiveType(), lpc);
		}
		arg = args[this.argCount - 1];
		// With no filter argument, or a filter that evaluates to null, q is null and is passed to
		// elements as is.
		FlexQuery q = (arg.getResultType() == STRING_CLASS ? null : (FlexQuery) arg.evaluate(scope));
		return el.getChildren(types).elements(ctx, q);
	}
}
