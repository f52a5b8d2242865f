/*
 * Counts an element's children whose types match a child-type string, optionally only those a
 * filter query accepts. bind tries to resolve the type string once against the TypeRegistry in
 * scope. evaluate then uses one of three sources for the types: the bound matches, the stored name
 * re-resolved per parent type, or, if bind stored nothing, the name evaluated and resolved on
 * every call.
 */
package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.IntegerQuery;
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
 * Counts children of a certain type, optionally matching the criteria.
 * Signature: {@code int countChildren(childType [, criteria])} or
 * {@code int countChildren(element, childType [, criteria])}, where
 * {@code childType} is a string and {@code criteria} evaluates to a
 * {@code FlexQuery}
 * 
 */
public final class CountChildrenQuery extends IntegerQuery {
	private String childName = null;
	private ElementType[] nameMatches = null;

	public static void register(QueryFactory factory) {
		// The rows are (type), (type, filter), (element, type) and (element, type, filter); the
		// code tells them apart by whether args[0] and the last argument have a string result
		// type.
		factory.defineRows("countChildren", new ArgSpec[][] { { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY } }, TemplateConstants.gomContextClasses,
				new CountChildrenQuery());
	}

	/** cached values */
	private ElementType[] cachedMatches = null;
	private ElementType cachedParent = null;

	public FlexQuery bind(ExecutionContext scope) throws FlexQueryException {
		// args[0] is the type string unless it yields the element, in which case the type string
		// is args[1].
		FlexQuery name = args[args[0].getResultType() == STRING_CLASS ? 0 : 1];
		if (!name.isApplicable(scope))
			return this;
		TypeRegistry registry = (TypeRegistry) scope.getResult();
		if (registry == null)
			return this;
		try {
			this.childName = (String) name.evaluate(scope);
			// childName is assigned first, so when resolution without a parent throws a swallowed
			// STEP_FATAL exception, childName stays set with nameMatches null, and evaluate
			// resolves per parent type instead.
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
				return ArrayUtil.ZERO;
			types = this.nameMatches;
		} else if (childName != null) {
			el = (element.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) element.evaluate(scope));
			if (el == null)
				return ArrayUtil.ZERO;
			// This is a single-entry cache compared by reference, so switching between two parent
			// types re-resolves on each switch; cachedParent is updated only after resolution
			// returns.
			if (cachedParent != el.getEffectiveType()) {
				cachedMatches = el.getSource().resolveChildTypes(el.getEffectiveType(), childName);
				cachedParent = el.getEffectiveType();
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
				return ArrayUtil.ZERO;
			types = el.getSource().resolveChildTypes(el.getEffectiveType(), lpc);
		}
		FlexQuery lastArg = args[this.argCount - 1];
		// A non-string last argument is the filter; a filter that evaluates to null falls through
		// to counting every child of the types.
		if (lastArg.getResultType() != STRING_CLASS) {
			FlexQuery q = (FlexQuery) lastArg.evaluate(scope);
			if (q != null)
				return ArrayUtil.boxInt(el.getChildren(types).count(ctx, q));
		}
		return ArrayUtil.boxInt(el.countChildren(types));
	}
}
