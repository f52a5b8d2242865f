/*
 * Returns the nearest enclosing element whose type matches a type-list string, or null when no
 * start element is available. bind resolves the string once through the TypeRegistry in scope when
 * it can; otherwise evaluate parses it against the element's own source on each call.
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
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Finds an enclosing ancestor of a certain type. Signature:
 * {@code findAncestor(ancestorType)} or
 * {@code findAncestor(element, ancestorType)}, where {@code ancestorType} is
 * a string.
 * 
 */
public final class FindAncestorQuery extends GOMElementBase {
	/**
	 * These are the types resolved at bind time; null means evaluate parses the type string on
	 * every call.
	 */
	private ElementType[] ancestors = null;

	public static void register(QueryFactory factory) {
		factory.defineRows("findAncestor", new ArgSpec[][] { { GomQueryNames.ELEMENT_TYPE_SPEC_KEY }, { GomQueryNames.ELEMENT_KEY2, GomQueryNames.ELEMENT_TYPE_SPEC_KEY } },
				TemplateConstants.gomContextClasses, new FindAncestorQuery());
	}

	public FlexQuery bind(ExecutionContext scope) throws FlexQueryException {
		// The type string is the last argument in both rows, (type) and (element, type).
		FlexQuery al = args[this.argCount - 1];
		if (!al.isApplicable(scope))
			return this;
		TypeRegistry registry = (TypeRegistry) scope.getResult();
		if (registry == null)
			return this;
		try {
			String type = (String) al.evaluate(scope);
			// Any exception from resolution is wrapped here, with no LocationPathException kind
			// exempted.
			this.ancestors = registry.resolveElementTypes(type);
		} catch (SyreNixException e) {
			throw new FlexQueryException(e, al.getDescriptor());
		}
		return this;
	}

	public Object evaluate(ExecutionContext scope) throws SyreNixException {
		ElementNode el;
		ElementType[] t;
		if (this.ancestors != null) {
			// The start element is chosen by argument count: a single argument means the current
			// context node is used.
			el = (this.argCount == 1 ? ((QueryContext) scope.getContext()).currentContextNode() : (ElementNode) args[0].evaluate(scope));
			if (el == null)
				return null;
			t = this.ancestors;
		} else {
			FlexQuery al;
			String lpc;
			if (this.argCount == 1) {
				el = ((QueryContext) scope.getContext()).currentContextNode();
				al = args[0];
				lpc = (String) al.evaluate(scope);
			} else {
				el = (ElementNode) args[0].evaluate(scope);
				al = args[1];
				lpc = (String) al.evaluate(scope);
			}
			if (el == null)
				return null;
			t = el.getSource().parseTypeList(lpc);
		}
		return el.getParentOf(t);
	}
}
