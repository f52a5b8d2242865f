/*
 * Finds a child of an element whose type matches a child-type string, optionally passing a filter
 * query to ElementNode.findChild. bind tries a registry-wide resolution of the string. evaluate
 * then takes the types from the bound matches, from a per-parent-type cached resolution of the
 * stored name, or from a name evaluated on every call.
 */
package com.syrenix.query.tree;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.location.LocationPathException;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Finds a child of a certain type, optionally matching the criteria.
 * Signature: {@code findChild(childType [, criteria])} or
 * {@code findChild(element, childType [, criteria])}, where {@code childType}
 * is a string and {@code criteria} evaluates to a {@code FlexQuery}
 * 
 */
public final class FindChildQuery extends GOMElementBase {
	private String childName = null;
	/**
	 * bind sets this when the type string resolves without a parent type; evaluate then skips all
	 * per-element resolution.
	 */
	private ElementType[] nameMatches = null;

	public static void register(QueryFactory factory) {
		factory.defineRows("findChild", new ArgSpec[][] { { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY },
				{ GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY, GomQueryNames.FILTER_QUERY_KEY } }, TemplateConstants.gomContextClasses,
				new FindChildQuery());
	}

	/** cached values */
	private ElementType[] cachedMatches = null;
	private ElementType cachedParent = null;

	public FlexQuery bind(ExecutionContext scope) throws FlexQueryException {
		// The type string sits at index 0 for the (type[, filter]) rows and at index 1 when
		// args[0] yields the element.
		FlexQuery name = args[args[0].getResultType() == STRING_CLASS ? 0 : 1];
		if (!name.isApplicable(scope))
			return this;
		TypeRegistry registry = (TypeRegistry) scope.getResult();
		if (registry == null)
			return this;
		try {
			this.childName = (String) name.evaluate(scope);
			// A STEP_FATAL LocationPathException is swallowed after childName is set, leaving
			// nameMatches null so evaluate takes the per-parent-type branch.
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
		QueryContext ctx = (QueryContext) scope.getContext();
		FlexQuery arg = args[0];
		ElementNode el;
		ElementType[] types;
		if (this.nameMatches != null) {
			el = (arg.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) arg.evaluate(scope));
			// A null element short-circuits to null before the filter argument is evaluated.
			if (el == null)
				return null;
			types = this.nameMatches;
		} else if (childName != null) {
			el = (arg.getResultType() == STRING_CLASS ? ctx.currentContextNode() : (ElementNode) arg.evaluate(scope));
			if (el == null)
				return null;
			// This is a reference check against the last parent type seen; here cachedParent is
			// updated before resolveChildTypes runs.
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
				return null;
			types = el.getSource().resolveChildTypes(el.getEffectiveType(), lpc);
		}
		arg = args[this.argCount - 1];
		// q stays null both when the last argument is the type string and when the filter
		// evaluates to null, and findChild receives that null.
		FlexQuery q = (arg.getResultType() == STRING_CLASS ? null : (FlexQuery) arg.evaluate(scope));
		return el.findChild(ctx, types, q);
	}
}
