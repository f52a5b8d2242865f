/*
 * Template section that splits its children into items and the leading and trailing children
 * around them, and hands evaluation, flag rendering and counting to the query context's evaluator,
 * passing itself.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.TemplateParseContext;
import com.syrenix.element.ContainerNode;
import com.syrenix.element.ListMarker;

public final class FilterNode extends com.syrenix.element.AreaElement {

	private ListMarker helper = null;

	/**
	 * Each stays null until resolveContext finds a non-delimiter child on that side.
	 */
	com.syrenix.ui.ObjectList before = null;
	com.syrenix.ui.ObjectList after = null;
	SortKey[] sortKeys = null;

	public FilterNode(TemplateParseContext source) {
		super(source);
	}

	@Override
	public Object getValueAt(int offset) {
		return getParent().getValueAt(offset);
	}

	/**
	 * Collects the children placed before the first and after the last item
	 * element of this section.
	 */
	@Override
	public void resolveContext() throws SyreNixException {
		super.resolveContext();

		int delim = -1;
		// The delimiter is the content type marking an item at this depth; at any other depth no
		// split is made and both lists stay null.
		switch (getDepth()) {
		case 4:
		case 12:
			delim = 13;
			break;
		case 5:
		case 15:
			delim = 16;
			break;
		case 6:
		case 17:
			delim = 18;
			break;
		default:
			return;
		}

		ContainerNode node;
		Object[] entries = getContainer().getElementArray();
		int count = getChildCount();

		int index;
		for (index = 0; index < count; index++) {
			node = (ContainerNode) entries[index];
			if (node.getContentType() == delim)
				break;

			if (before == null)
				before = new com.syrenix.ui.ObjectList(count);
			before.add(node);
		}
		// The backward scan stops at the last delimiter and never reaches the first, so no child
		// lands in both lists; e.g. types 1,16,2,16,3,4 at depth 5 give before the type-1 child
		// and after the type-3 and type-4 children once reversed. With no delimiter every child
		// goes to before.
		for (int limit = count; --limit > index;) {
			node = (ContainerNode) entries[limit];
			if (node.getContentType() == delim)
				break;

			if (after == null)
				after = new com.syrenix.ui.ObjectList(count);
			after.add(node);
		}
		if (after != null)
			after.reverse();
	}

	ListMarker getHelper() {
		if (helper == null)
			helper = new ListMarker(this);
		return helper;
	}

	boolean evaluateIn(QueryContext engine) throws GeneratorException {
		return engine.evaluator.processItems(this);
	}

	boolean evaluateWith(QueryContext engine, boolean selected)
			throws GeneratorException {
		return engine.evaluator.processItemsFlag(this, selected);
	}

	int countIn(QueryContext engine) throws GeneratorException {
		return engine.evaluator.countItems(this);
	}
}
