/*
 * Base of location steps: it holds the axis code and the trimmed filter text, and caches the
 * filter as a compiled boolean query. Subclasses supply the text rendering and context validation,
 * and toString formats with a null context and option bits 1 and 4.
 */
package com.syrenix.locator;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.elements.ElementType;
import com.syrenix.ui.StringUtils;

/**
 * Base class for location steps
 * 
 */
public abstract class LocationStep implements Cloneable {
	/**
	 * Each code is the index of its name in AXIS_NAMES, so the two must keep the same order.
	 */
	public static final int AXIS_CHILD = 0;
	public static final int AXIS_CHILD_OR_SELF = 1;
	public static final int AXIS_DESCENDANT = 2;
	public static final int AXIS_DESCENDANT_OR_SELF = 3;
	public static final int AXIS_SELF = 4;
	public static final int AXIS_LINK = 5;
	public static final int AXIS_FORMULA = 6;
	public static final int AXIS_ATTRIBUTE = 7;

	public static final String[] AXIS_NAMES = { "child", "child-or-self",
			"descendant", "descendant-or-self", "self", "link", "formula",
			"attribute" };

	protected int axis = AXIS_CHILD;
	/**
	 * setFilter trims the text and turns null into the empty string, so subclasses may call
	 * filter.equals without a null check.
	 */
	protected String filter = StringUtils.EMPTY;
	private FlexQuery compiledFilter = null;

	public void setAxis(int axis) {
		this.axis = axis;
	}

	public int getAxis() {
		return axis;
	}

	public void setFilter(String v) {
		filter = (v != null) ? v.trim() : StringUtils.EMPTY;
	}

	public String getFilter() {
		return filter;
	}

	public FlexQuery getCompiledFilter() {
		return compiledFilter;
	}

	/**
	 * An empty filter leaves compiledFilter as it was. On failure the exception's label is
	 * replaced before it is rethrown.
	 */
	protected void compileFilter(ExecutionContext c) throws FlexQueryException {
		if (filter.length() > 0) {
			try {
				compiledFilter = c.resolveQuery(filter, QueryOptions.BOOLEAN);
			} catch (FlexQueryException e) {
				e.label = "Invalid Location Step Filter Expression";
				throw e;
			}
		}
	}

	public abstract String format(ElementType contextNode, int formatOptions);

	public abstract void validate(ElementType contextNode)
			throws LocationPathException;

	/**
	 * The null context makes matchesContext in AxisStep return false, so bit 4 is set whatever the
	 * call passes.
	 */
	public String toString() {
		return StringUtils.collapseSpacesOutsideQuotes(format(null, 5));
	}
}
