/*
 * Models a general location step: an axis plus a list of accepted element types, with an attribute
 * name for the link axis or query text for the formula axis. format renders the step in short or
 * full notation, using matchesContext to decide which option bits to pass when node tests are
 * printed. validate checks each listed type against a context type under the rules of the step's
 * axis. compileFilter resolves the formula text, if any, before the base class compiles the
 * filter.
 */
package com.syrenix.locator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.ui.StringUtils;

/**
 * Represents a single location step
 * 
 */
public final class AxisStep extends LocationStep {
	/**
	 * Used by the link axis only, where it must be set before equals or format is called.
	 */
	private String attrName = null;
	/**
	 * Holds the formula-axis query text, trimmed by setFormulaText and never null.
	 */
	private String formulaText = StringUtils.EMPTY;
	/**
	 * Stays null until compileFilter runs on a formula-axis step.
	 */
	private FlexQuery compiledFormula = null;

	/**
	 * An empty array means no type restriction, as accepts shows; the setter swaps null for
	 * ElementType.EMPTY.
	 */
	private ElementType[] nodeTypes;

	public AxisStep(ElementType ctx) {
		setAxis(AXIS_CHILD);
		nodeTypes = ctx.selfRef;
	}

	public AxisStep(int axis) {
		setAxis(axis);
		nodeTypes = ElementType.EMPTY;
	}

	public AxisStep(int axis, ElementType[] nodeTypes) {
		setAxis(axis);
		setNodeTypes(nodeTypes);
	}

	public AxisStep(int axis, ElementType[] nodeTypes, String filter) {
		setAxis(axis);
		setNodeTypes(nodeTypes);
		setFilter(filter);
	}

	/**
	 * configure stores attrName as the link attribute or as formula text, depending on the axis;
	 * for any other axis the string is ignored.
	 */
	public AxisStep(int axis, String attrName, ElementType source) {
		configure(axis, attrName);
		nodeTypes = source.selfRef;
	}

	public AxisStep(int axis, String attrName, ElementType[] nodeTypes) {
		configure(axis, attrName);
		setAttrName(attrName);
		setNodeTypes(nodeTypes);
	}

	private void configure(int axis, String attrName) {
		setAxis(axis);
		switch (axis) {
		case AXIS_LINK:
			setAttrName(attrName);
			break;

		case AXIS_FORMULA:
			setFormulaText(attrName);
			break;
		}
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public void setFormulaText(String v) {
		formulaText = (v != null) ? v.trim() : StringUtils.EMPTY;
	}

	public String getFormulaText() {
		return formulaText;
	}

	public FlexQuery getCompiledFormula() {
		return compiledFormula;
	}

	public ElementType[] getNodeTypes() {
		return nodeTypes;
	}

	public void setNodeTypes(ElementType[] types) {
		nodeTypes = (types != null) ? types : ElementType.EMPTY;
	}

	/**
	 * Returns true if the node types list is empty or contains the node type,
	 * false otherwise
	 */
	public boolean accepts(ElementType nodeType) {
		// With no listed types, every node type is accepted. Otherwise a type is matched by
		// reference identity, not by equals.
		if (nodeTypes.length == 0) {
			return true;
		}
		for (int i = nodeTypes.length; --i >= 0;) {
			if (nodeTypes[i] == nodeType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The attribute name is compared only on the link axis and the formula text only on the
	 * formula axis. Node types must match by identity and in the same order, so a permutation of
	 * the same types counts as different.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AxisStep)) {
			return false;
		}
		AxisStep r = (AxisStep) o;

		if (axis != r.axis) {
			return false;
		}
		switch (axis) {

		case AXIS_LINK:
			if (!attrName.equals(r.attrName)) {
				return false;
			}
			break;

		case AXIS_FORMULA:
			if (!formulaText.equals(r.formulaText)) {
				return false;
			}
			break;
		}

		if (!filter.equals(r.filter)) {
			return false;
		}

		if (nodeTypes.length != r.nodeTypes.length) {
			return false;
		}
		for (int i = nodeTypes.length; --i >= 0;) {
			if (nodeTypes[i] != r.nodeTypes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decides whether the node tests fit the context type, which format uses to clear or set
	 * option bit 4. A null or "any" context, or an empty type list, never matches. For self and
	 * child-or-self, a union context matches when it contains every listed type, and any other
	 * context matches when it is the single listed type. For child and child-or-self, it also
	 * matches when every listed type is an inherited child. Every other case, including all
	 * descendant axes, returns false.
	 */
	private boolean matchesContext(ElementType contextNode) {
		if (contextNode == null || contextNode.isAny() || nodeTypes.length <= 0) {
			return false;
		}

		switch (axis) {
		case AXIS_SELF:
		case AXIS_CHILD_OR_SELF:
			// If the context node is a union type,
			// each of the node types must be one of its members
			if (contextNode.isUnion()) {
				UnionType u = (UnionType) contextNode;
				for (int i = nodeTypes.length; --i >= 0;) {
					if (!u.containsMember(nodeTypes[i])) {
						return false;
					}
				}
				return true;
			}

			// A single node type matches the context node by identity
			if (nodeTypes.length == 1 && nodeTypes[0] == contextNode) {
				return true;
			}
			break;
		}

		// For the child/child-or-self axes, each node type
		// must be a declared child of the context node
		switch (axis) {
		case AXIS_CHILD:
		case AXIS_CHILD_OR_SELF:
			for (int i = nodeTypes.length; --i >= 0;) {
				if (!contextNode.hasInherited(nodeTypes[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public String format(ElementType contextNode, int formatOptions) {
		StringBuffer buf = new StringBuffer();
		// Bit 4 is forced from the context match, so the caller's own value of that bit never
		// reaches formatNodeTests.
		if (matchesContext(contextNode)) {
			formatOptions &= ~4;
		} else {
			formatOptions |= 4;
		}

		// With bit 1 clear, short forms are tried: child prints only the node tests, and self with
		// no types prints ".". Self with types still takes the full form below.
		if ((formatOptions & 1) == 0) {
			switch (axis) {

			case AXIS_CHILD:
				buf.append(LocationPath.formatNodeTests(nodeTypes, formatOptions));
				break;

			case AXIS_SELF:
				if (nodeTypes.length == 0) {
					buf.append('.');
				}
				break;
			}
		}

		// An empty buffer here means no short form applied. Link renders as "name^::tests",
		// formula as "{text}::tests", and other axes as their AXIS_NAMES entry followed by "::"
		// and the tests.
		if (buf.length() == 0) {
			switch (axis) {
			case AXIS_LINK:
				buf.append(attrName).append('^');
				break;

			case AXIS_FORMULA:
				buf.append('{').append(formulaText).append('}');
				break;

			default:
				buf.append(AXIS_NAMES[axis]);
				break;
			}
			buf.append("::").append(LocationPath.formatNodeTests(nodeTypes, formatOptions));
		}

		// Bit 2 only adds a space before the bracketed filter, for example "child::x [f]" instead
		// of "child::x[f]".
		if (StringUtils.isNotBlank(filter)) {
			if ((formatOptions & 2) != 0) {
				buf.append(' ');
			}
			buf.append('[').append(filter).append(']');
		}
		return buf.toString();
	}

	/**
	 * An "any" context skips the type checks, and an empty type list passes trivially. The formula
	 * axis and any axis not listed here are never checked.
	 */
	public void validate(ElementType contextNode) throws LocationPathException {
		int count = nodeTypes.length;
		ElementType nodeType;
		String msg;

		switch (axis) {
		case AXIS_SELF:
			if (!contextNode.isAny()) {
				for (int i = 0; i < count; ++i) {
					nodeType = nodeTypes[i];
					if (!contextNode.isCompatibleWith(nodeType)) {
						msg = StringUtils
								.format(
										"The step's context element type '%1%' is not compatible with '%2%'.",
										contextNode.getDisplayName(), nodeType
												.getDisplayName());
						throw new LocationPathException(msg);
					}
				}
			}
			break;

		case AXIS_CHILD:
			if (!contextNode.isAny()) {
				for (int i = 0; i < count; ++i) {
					nodeType = nodeTypes[i];
					// A type that is not an inherited child is still accepted when the context
					// allows any content and the type is not local.
					if (!contextNode.hasInherited(nodeType)
							&& (!contextNode.allowsAny() || nodeType.isLocal())) {
						msg = StringUtils
								.format(
										"The step's context element type '%1%' has no declared children of '%2%'.",
										contextNode.getDisplayName(), nodeType
												.getDisplayName());
						throw new LocationPathException(msg);
					}
				}
			}
			break;

		case AXIS_CHILD_OR_SELF:
			if (!contextNode.isAny()) {
				for (int i = 0; i < count; ++i) {
					nodeType = nodeTypes[i];
					// Child-or-self fails only when the type is neither compatible with the
					// context nor an inherited child, with the same exception for contexts that
					// allow any content and non-local types.
					if (!contextNode.isCompatibleWith(nodeType)
							&& !contextNode.hasInherited(nodeType)
							&& (!contextNode.allowsAny() || nodeType.isLocal())) {
						msg = StringUtils
								.format(
										"The step's context element type '%1%' neither is compatible with '%2%' nor has declared children of '%2%'.",
										contextNode.getDisplayName(), nodeType
												.getDisplayName());
						throw new LocationPathException(msg);
					}
				}
			}
			break;

		case AXIS_DESCENDANT:
			if (!contextNode.isAny()) {
				for (int i = 0; i < count; ++i) {
					nodeType = nodeTypes[i];
					// Descendant steps rely on canContain, so a type nested at any depth passes.
					if (!contextNode.canContain(nodeType)) {
						msg = StringUtils
								.format(
										"The step's context element type '%1%' has no declared descendants of '%2%'.",
										contextNode.getDisplayName(), nodeType
												.getDisplayName());
						throw new LocationPathException(msg);
					}
				}
			}
			break;

		case AXIS_DESCENDANT_OR_SELF:
			if (!contextNode.isAny()) {
				for (int i = 0; i < count; ++i) {
					nodeType = nodeTypes[i];
					if (!contextNode.isCompatibleWith(nodeType)
							&& !contextNode.canContain(nodeType)) {
						msg = StringUtils
								.format(
										"The step's context element type '%1%' neither is compatible with '%2%' nor has declared descendants of '%2%'.",
										contextNode.getDisplayName(), nodeType
												.getDisplayName());
						throw new LocationPathException(msg);
					}
				}
			}
			break;

		case AXIS_LINK:
			// Link steps require the attribute to be declared on the context type, in the same way
			// as AttributeStep.
			if (contextNode.getChild(attrName) == null) {
				msg = StringUtils
						.format(
								"The step's context element type '%1%' has no declared attribute '%2%'.",
								contextNode.getDisplayName(), attrName);
				throw new LocationPathException(msg);
			}
			break;
		}
	}

	/**
	 * The formula is compiled as an enumeration query before the filter is compiled as a boolean
	 * query, so a bad formula throws first and the filter is not compiled.
	 */
	protected void compileFilter(ExecutionContext c) throws FlexQueryException {
		if (axis == AXIS_FORMULA) {
			try {
				compiledFormula = c.resolveQuery(formulaText, QueryOptions.ENUMERATION);
			} catch (FlexQueryException e) {
				e.label = "Invalid formula-axis Expression";
				throw e;
			}
		}
		super.compileFilter(c);
	}
}
