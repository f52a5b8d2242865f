package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.Area;
import com.syrenix.template.Component2;
import com.syrenix.template.GroupElement;
import com.syrenix.template.TemplateContext;
import com.syrenix.ui.SortableVector;

import java.util.AbstractList;
import java.util.List;

/**
 * Interpreted area of a spacer or a formatted text model. Its children split into the repeated
 * part (the table rows, layout 12, and the matched items, layout 15) and the items before and
 * after it, which the frames emit once, when the block opens and when it closes.
 */
public final class MatchSplitBlock extends Area {

	/** The table rows of this block, collected by TableLayout. */
	ColumnsLayout[] pendingChildren = null;

	/** The table rows, as a list over pendingChildren. */
	final List<ColumnsLayout> sections = new AbstractList<ColumnsLayout>() {
		public ColumnsLayout get(int index) {
			return pendingChildren[index];
		}

		public int size() {
			return pendingChildren != null ? pendingChildren.length : 0;
		}
	};

	/** Children before the first repeated child; null when there are none. */
	SortableVector leadingItems = null;
	/** Children after the last repeated child; null when there are none. */
	SortableVector trailingItems = null;
	/** The same lists as leadingItems and trailingItems, under the table frames' names. */
	SortableVector prologue = null;
	SortableVector epilogue = null;

	public MatchSplitBlock(TemplateContext context) {
		super(context);
	}

	public GroupElement cloneFor(TemplateContext context) {
		// Deep copy, as Area does, that stays a MatchSplitBlock.
		MatchSplitBlock copy = new MatchSplitBlock(context);
		Object[] elements = children.getElementData();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			Component2 child = ((Component2) elements[i]).copy();
			child.applyTo(copy);
			copy.children.add(child);
		}
		return copy;
	}

	public void initialize() throws SyreNixException {
		super.initialize();
		splitItems();
	}

	/**
	 * Finds the repeated part (children of layout 12 or 15) and keeps the children before and
	 * after it.
	 */
	private void splitItems() {
		Object[] items = children.getElementData();
		int count = children.size();
		int first = -1, last = -1;
		for (int i = 0; i < count; i++) {
			int layout = ((Component2) items[i]).getLayout();
			if (layout == 12 || layout == 15) {
				if (first < 0) first = i;
				last = i;
			}
		}
		leadingItems = trailingItems = null;
		if (first > 0)
			leadingItems = new SortableVector(children.subList(0, first));
		if (last >= 0 && last < count - 1)
			trailingItems = new SortableVector(children.subList(last + 1, count));
		prologue = leadingItems;
		epilogue = trailingItems;
	}

	public SortableVector getItems() {
		return children;
	}

	public SortableVector getItemList() {
		return children;
	}

	public int itemCount() {
		return children.size();
	}

	public int getItemCount() {
		return children.size();
	}

	public int getChildCount() {
		return children.size();
	}

	/** Returns true if some repeated child of the block applies in the current frame. */
	public boolean evaluateNew(GeneratorContextImpl ctx) throws GeneratorException {
		return ctx.currentFrame.applyBlock(this);
	}

	public boolean evaluateWith(GeneratorContextImpl ctx, boolean pending) throws GeneratorException {
		return ctx.currentFrame.applyBlockFlagged(this, pending);
	}

	/** Renders the block into the current frame and returns the frame's result flags. */
	public int renderWithCount(GeneratorContextImpl ctx) throws GeneratorException {
		return ctx.currentFrame.applyBlockBits(this);
	}
}
