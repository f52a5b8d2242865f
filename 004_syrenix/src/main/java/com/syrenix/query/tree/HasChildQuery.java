/*
 * Answers whether an element has at least one child whose type matches a child-type string,
 * optionally one a filter query accepts. bind tries a registry-wide resolution of the string.
 * evaluate either reuses that result, resolves the stored name against each parent's effective
 * type with a one-entry cache, or evaluates and resolves the name afresh per call. Boolean.FALSE
 * is returned when no element is available.
 */
package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Checks if the element has any child of a certain type, optionally matching
 * the criteria. Signature: {@code boolean hasChild(childType [, criteria])} or
 * {@code boolean hasChild(element, childType [, criteria])}, where
 * {@code childType} is a string and {@code criteria} evaluates to a
 * {@code FlexQuery}
 * 
 */
public final class HasChildQuery extends BoolQuery {
	/**
	 * This is non-null with nameMatches null when, for example, bind evaluated the name but
	 * registry-wide resolution threw a STEP_FATAL exception.
	 */
	private String childName = null;
	private ElementType[] nameMatches = null;

	public static void register(QueryFactory factory) {
		factory.defineRows("hasChild", new ArgSpec[][] { { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY } }, TemplateConstants.gomContextClasses,
				new HasChildQuery());
	}

	/** cached values */
	private ElementType[] cachedMatches = null;
	private ElementType cachedParent = null;

	public FlexQuery bind(ExecutionContext scope) throws FlexQueryException {
		// For example, in hasChild(el, "T", f) args[0] is the element expression, which is not
		// string-typed, so the name is args[1].
		FlexQuery name = args[args[0].getResultType() == STRING_CLASS ? 0 : 1];
		if (!name.isApplicable(scope))
			return this;
		// The registry is the bind scope's result; without one nothing is stored and evaluate
		// resolves the name on each call.
		TypeRegistry registry = (TypeRegistry) scope.getResult();
		if (registry == null)
			return this;
		try {
			this.childName = (String) name.evaluate(scope);
			this.nameMatches = registry.resolveChildTypes((ElementType) null, childName);
		} catch (LocationPathException lpe) {
			if (lpe.getKind() != LocationPathException.STEP_FATAL)
				throw new FlexQueryException(lpe, name.getDescriptor());
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, name.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext scope) throws SyreNixException {
		FlexQuery element = args[0];
		QueryContext ctx = (QueryContext) scope.getContext();
		ElementType[] types;
		ElementNode el;
		if (this.nameMatches != null) {
			el = (element.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) element.evaluate(scope));
			if (el == null)
				return Boolean.FALSE;
			types = this.nameMatches;
		} else if (childName != null) {
			el = (element.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) element.evaluate(scope));
			if (el == null)
				return Boolean.FALSE;
			// A cache hit needs the identical ElementType object, because the check is reference
			// equality rather than equals.
			if (cachedParent != el.getEffectiveType()) {
				cachedParent = el.getEffectiveType();
				cachedMatches = el.getSource().resolveChildTypes(cachedParent, childName);
			}
			types = cachedMatches;
		} else {
			FlexQuery name;
			String lpc;
			if (element.getResultType() == STRING_CLASS) {
				el = ctx.currentContextNode();
				name = element;
				lpc = (String) name.evaluate(scope);
			} else {
				el = (ElementNode) element.evaluate(scope);
				name = args[1];
				lpc = (String) name.evaluate(scope);
			}
			if (el == null)
				return Boolean.FALSE;
			types = el.getSource().resolveChildTypes(el.getEffectiveType(), lpc);
		}
		// Among the four rows, only a filter makes the last argument non-string-typed.
		FlexQuery lastArg = args[this.argCount - 1];
		if (lastArg.getResultType() != STRING_CLASS) {
			FlexQuery q = (FlexQuery) lastArg.evaluate(scope);
			// A filter that evaluates to null falls back to the unfiltered child count below.
			if (q != null)
				if (el.getChildren(types).contains(ctx, q))
					return Boolean.TRUE;
				else
					return Boolean.FALSE;
		}
		// Without a filter, any positive count of children of the types means true.
		if (el.countChildren(types) > 0) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
