/*
 * Template area element holding a block of child sections, which are processed by the current
 * layout node. resolve splits off the elements before the first and after the last element of the
 * child type for this depth into headElements and tailElements. GroupLayoutNode emits these around
 * a block's matching items. processOn and processCount pass this block to the QueryContext's
 * current layout node.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AreaElement;
import com.syrenix.element.ChildControl;
import com.syrenix.element.ListMarker;
import com.syrenix.element.TemplateParseContext;
import com.syrenix.ui.ObjectList;

public final class SectionContext extends AreaElement {
	private ListMarker helper = null;
	// elements before the first and after the last element of the child type
	ObjectList headElements = null, tailElements = null;
	RowLayout[] blocks = null;

	public SectionContext(TemplateParseContext context) {
		super(context);
	}

	public Object getValueAt(int index) {
		return getParent().getValueAt(index);
	}

	public void resolve() throws SyreNixException {
		super.resolve();
		int childType;
		// Depths 4 or 12, 5 or 15, and 6 or 17 map to child types 13, 16 and 18; any other depth
		// leaves both lists null.
		switch (getDepth()) {
			case 4:
			case 12:
				childType = 13;
				break;
			case 5:
			case 15:
				childType = 16;
				break;
			case 6:
			case 17:
				childType = 18;
				break;
			default:
				return;
		}

		Object[] elementArray = getElements().getElements();
		int count = getElementCount();
		ChildControl sectionPart;
		int i, j;

		for (i = 0; i < count; i++) {
			sectionPart = (ChildControl) elementArray[i];
			if (sectionPart.getRowCount() != childType) {
				if (headElements == null) {
					headElements = new ObjectList(count);
				}
				headElements.add(sectionPart);
			} else {
				break;
			}
		}
		// Scans back from the end but never into the head, then reverses the tail. Rows [a, C, b,
		// C, d, e], with C the child type, give head [a] and tail [d, e]. With no child-type
		// element, every element lands in head.
		for (j = count; --j > i; ) {
			sectionPart = (ChildControl) elementArray[j];
			if (sectionPart.getRowCount() != childType) {
				if (tailElements == null) {
					tailElements = new ObjectList(count);
				}
				tailElements.add(sectionPart);
			} else {
				break;
			}
		}
		if (tailElements != null) {
			tailElements.reverse();
		}
	}

	ListMarker getHelper() {
		if (helper == null) {
			helper = new ListMarker(this);
		}
		return helper;
	}

	boolean processOn(QueryContext context) throws GeneratorException {
		return context.layoutNode.processBlock(this);
	}

	boolean processOn(QueryContext context, boolean skipPending) throws GeneratorException {
		return context.layoutNode.processBlockFlag(this, skipPending);
	}

	int processCount(QueryContext context) throws GeneratorException {
		return context.layoutNode.processBlockResult(this);
	}
}
