package com.syrenix.locator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryCompiler;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.elements.UnionType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A rule which defines where an element is positioned relative to
 * others which it references.
 */
public final class LocationRule implements Cloneable {
	// -------------------------------------------------------------------------
	// Constants:
	// -------------------------------------------------------------------------
	/**
	 * The actual <code>LocationRule</code> class object, to be used for
	 * array creation and determining element types.
	 */
	public static final Class ruleClass = new LocationRule().getClass();

	// -------------------------------------------------------------------------
	// Variables:
	// -------------------------------------------------------------------------
	/**
	 * The context element types to which this rule applies.
	 */
	private ElementType[] nodeTypes;

	/**
	 * An (optional) data matching pattern that defines the condition under which
	 * this location rule should be applied.
	 */
	private String pattern = StringUtils.EMPTY;

	/**
	 * The compiled data matching pattern query.
	 */
	private FlexQuery query = null;

	/**
	 * A path which describes the location of an element relative to its
	 * context(s), or other elements in the instance.
	 */
	private LocationPath path;

	/**
	 * Specifies if this location rule serves to exclude destination elements
	 * from the document instance.
	 */
	private boolean exclusive = false;

	/**
	 * If set, excludes this rule from DSM instance graph construction.
	 */
	private boolean disabled = false;

	// -------------------------------------------------------------------------
	// Public interface:
	// -------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public LocationRule() {
		this.nodeTypes = ElementType.EMPTY;
		setPath(new LocationPath());
	}

	/**
	 * Constructor.
	 */
	public LocationRule(LocationPath path) {
		this.nodeTypes = ElementType.EMPTY;
		setPath(path);
	}

	/**
	 * Constructor.
	 */
	public LocationRule(ElementType[] ctxNodes, LocationPath path) {
		this.nodeTypes = ctxNodes;
		setPath(path);
	}

	/**
	 * Constructor.
	 */
	public LocationRule(ElementType[] ctxNodes, String pattern, LocationPath path) {
		this.nodeTypes = ctxNodes;
		setPattern(pattern);
		setPath(path);
	}

	/**
	 * The context node lookup list.
	 */
	public ElementType[] getNodeTypes() {
		return this.nodeTypes;
	}

	/**
	 * The context node lookup list.
	 */
	public void setNodeTypes(ElementType[] ctxNodes) {
		// Null becomes the empty list, whereas the constructors store their argument as given.
		this.nodeTypes = (ctxNodes != null) ? ctxNodes : ElementType.EMPTY;
	}

	/**
	 * Gets the (optional) instance text matching pattern that defines the
	 * condition under which this location rule should be applied.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Sets the instance text matching pattern that defines the condition
	 * under which this location rule should be applied.
	 */
	public void setPattern(String s) {
		// Stored trimmed and never null, so evaluate() can test length() alone.
		pattern = (s != null) ? s.trim() : StringUtils.EMPTY;
	}

	/**
	 * Tells whether this location rule is constrained by a data matching
	 * pattern or not.
	 */
	public boolean hasPattern() {
		return StringUtils.isNotBlank(pattern);
	}

	/**
	 * Compiles the data matching pattern query, caching the
	 * resulting query for later runtime use.
	 * @param compiler Used for compiling the matching condition.
	 */
	public void compilePattern(ExecutionContext compiler) throws LocationRuleException {
		try {
			this.query = compiler.resolveQuery(pattern, QueryOptions.CONDITION);
		} catch (FlexQueryException ex) {
			// The title is set before wrapping, and the rule text is attached for context.
			ex.label = "Invalid Matching Condition";
			throw new LocationRuleException(ex, toString());
		}
	}

	/**
	 * Gets the pre-compiled data matching pattern query if any.
	 */
	public FlexQuery getQuery() {
		return this.query;
	}

	/**
	 * Sets the pre-compiled data matching pattern query.
	 */
	public void setQuery(FlexQuery query) {
		this.query = query;
	}

	/**
	 * Returns the resolved path which describes the location of the
	 * destination element relative to its context(s).
	 */
	public LocationPath getPath() {
		return this.path;
	}

	/**
	 * Sets the resolved path which describes the location of the
	 * destination element relative to its context(s).
	 */
	public void setPath(LocationPath path) {
		this.path = (path != null) ? path : new LocationPath(new LocationStep[0]);
	}

	/**
	 * Tells whether this location rule excludes destination elements
	 * from the document instance.
	 */
	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * Sets the exclusive flag for this location rule.
	 */
	public void setExclusive(boolean flag) {
		exclusive = flag;
	}

	/**
	 * Tells whether this location rule has been disabled.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Sets the disabled flag for this location rule.
	 */
	public void setDisabled(boolean flag) {
		disabled = flag;
	}

	/**
	 * Preliminarily check this rule.
	 * @param compiler the query compiler to use for compiling query-based elements.
	 */
	public void evaluate(ExecutionContext compiler) throws LocationRuleException {
		// Compiles only when a pattern is present; otherwise query keeps whatever value it already
		// had.
		if (pattern.length() > 0)
			compilePattern(compiler);
		try {
			path.check(compiler);
		} catch (LocationPathException ex) {
			throw new LocationRuleException(ex, toString());
		}
	}

	/**
	 * Evaluates the supplied location rules, caching the resulting queries
	 * for later runtime use.
	 * @param ruleset The location rules to check.
	 * @param compiler the query compiler to use for compiling query-based
	 *  elements and condition expressions.
	 */
	public static void evaluateAll(Object[] ruleset, ExecutionContext compiler)
		throws LocationRuleException {
		LocationRule rule;
		// Null and disabled entries are skipped, and every other element must be a LocationRule.
		// The loop stops at the first rule that fails.
		for (int i = 0; i < ruleset.length; i++) {
			rule = (LocationRule)ruleset[i];
			if (rule != null && !rule.isDisabled())
				rule.evaluate(compiler);
		}
	}

	/**
	 * Comparator.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof LocationRule))
			return false;
		LocationRule r2 = (LocationRule)o;
		int i;

		// Compare the element type lists.

		if (nodeTypes.length != r2.nodeTypes.length)
			return false;
		// Node types compare by identity and position, so the same types in another order are
		// unequal. The compiled query takes no part.
		for (i = nodeTypes.length; --i >= 0;)
			if (nodeTypes[i] != r2.nodeTypes[i])
				return false;

		// Compare other variables.

		if (!pattern.equals(r2.pattern))
			return false;
		if (!path.equals(r2.path))
			return false;
		if (exclusive != r2.exclusive)
			return false;
		if (disabled != r2.disabled)
			return false;
		return true;
	}

	/**
	 * Gets the description for this location rule.
	 */
	public String describe(int options) {
		StringBuffer desc = new StringBuffer();
		desc.append(LocationPath.formatNodeTests(nodeTypes, options));

		if (StringUtils.isNotBlank(pattern)) {
			// Bit value 2 adds a space before the pattern; describeRule's 6 includes it.
			if ((options & 2) != 0)
				desc.append(' ');
			desc.append('[').append(pattern).append(']');
		}

		desc.append(" -> ");
		// An empty path prints as "???" in place of a destination.
		if (path.getSteps().length > 0)
			desc.append(path.format(DSMModel.unionOf(nodeTypes), options));
		else
			desc.append("???");
		return desc.toString();
	}

	/**
	 * Returns a description of this location rule as a human-readable text.
	 */
	public String toString() {
		return StringUtils.collapseSpacesOutsideQuotes(describe(0));
	}

	/**
	 * Returns a description of this location rule suitable for trouble-shooting.
	 */
	public String describeRule(QueryCompiler qcmp) {
		String desc = describe(6);
		StringBuffer sb = new StringBuffer();
		sb.append("LocationRule (\n  ");
		desc = StringUtils.quoteWith(desc, '\'');
		sb.append(desc);
		sb.append(",\n  ");
		sb.append((exclusive) ? "true" : "false").append("\n)");
		return sb.toString();
	}

	/**
	 * Clones this location rule.
	 */
	public Object clone() {
		try {
			// Shallow copy: the nodeTypes array, path and query are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Resolves all possible node types that match this location rule for a
	 * given set of potential context types.
	 * @param context the context from where the lookup originates.
	 */
	public ElementType[] resolveNodes(ElementType context) {
		if (context == null)
			return ElementType.EMPTY;

		// Try to infer a node type list.

		LocationStep[] steps = path.getSteps();
		// Scans back from the last step, and the nearest step naming node types decides. An
		// untyped step on axis 4 (the "." self anchor) defers to the step before it. Any other
		// untyped step could start from any element, so the global type is returned.
		for (int i = steps.length; --i >= 0;) {
			AxisStep step = (AxisStep)steps[i];
			ElementType[] inferred = step.getNodeTypes();
			if (inferred.length > 0)
				return inferred;
			if (step.getAxis() != 4) {
				// Can not be sure. Any element might serve as context.
				return context.getRegistry().getGlobalType().selfRef;
			}
		}
		// Reached when every step deferred or the path has no steps.
		if (nodeTypes.length > 0)
			// If directly specified then it's clear.
			return nodeTypes;
		else
			// Defaults to context type(s).
			return (context.isUnion()) ? ((UnionType)context).getMembers() : context.selfRef;
	}

	/**
	 * A convenience function to collect the context nodes from an enumeration of
	 * location rules.
	 */
	public static Vector collectNodes(ElementType context, Enumeration rules) {
		Vector nodes = new Vector();
		// A null context gives an empty vector. Otherwise the result is never empty, since it
		// falls back to the global type.
		if (context != null) {
			while (rules.hasMoreElements()) {
				LocationRule rule = (LocationRule)rules.nextElement();
				if (!rule.isDisabled())
					ArrayUtil.addAll(nodes, rule.resolveNodes(context));
			}
			if (nodes.isEmpty())
				nodes.add(context.getRegistry().getGlobalType());
		}
		return nodes;
	}
}
