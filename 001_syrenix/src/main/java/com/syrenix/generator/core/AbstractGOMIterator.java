/*
 * Holds the cursor state for stepping through a list of items inside a generator context. This
 * state is an item array, a zero-based index and a count, plus a reference-counted context
 * element. Subclasses initialise either from a context or from a parent iterator, load items with
 * setItems, then call advance until it returns null. reset rewinds the cursor and clears the break
 * flag, and release drops the held references so the iterator can be reused. When no item array is
 * set, a single current item acts as a one-item list.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.SortableVector;

public abstract class AbstractGOMIterator implements GOMIterator {

	/**
	 * Shared with the parent iterator when initialised through initFromParent.
	 */
	protected GeneratorContextImpl context;
	/**
	 * Reference-counted: it changes only through setContextElement or release, which keeps each
	 * element's refCount balanced.
	 */
	protected GOMElementImpl contextElement = null;
	AbstractGOMIterator parent = null;

	protected Object[] items = null;
	protected Object currentItem = null;
	/**
	 * -1 means before the first item, so getItemNo reports 0 until the first advance.
	 */
	private int itemIndex;
	protected int numItems;

	/**
	 * Set from outside through setBreakRequest. While it is set, advance returns null; reset
	 * clears it.
	 */
	boolean breakRequested = false;

	AbstractGOMIterator() {
	}

	// init context from current context
	protected void initContext(GeneratorContextImpl contextIn) {
		context = contextIn;
		// When no item array is set, clearing the current item also sets the index to -1 and the
		// count to 0, giving an empty iteration.
		setCurrentItem((Object) null);
	}

	// init context from current provided with initial value
	protected void initContextWithValue(GeneratorContextImpl contextIn,
			Object value) {
		context = contextIn;
		// Takes a reference on the context's current node.
		setContextElement(contextIn.getCurrentNode());
		setCurrentItem(value);
	}

	protected void initFromParent(AbstractGOMIterator parentIter) {
		this.parent = parentIter;
		this.context = parentIter.context;
		setContextElement(context.getCurrentNode());
		// Clears any cursor left from earlier use, so items from the previous run are not visible.
		items = null;
		currentItem = null;
		itemIndex = -1;
		numItems = 0;
	}

	protected void initFromParentWithValue(AbstractGOMIterator parentIter,
			Object value) {
		initFromParent(parentIter);
		// Because initFromParent has just cleared items, this turns value into a one-item list, or
		// into an empty list if value is null.
		setCurrentItem(value);
	}

	final void setContextElement(GOMElementImpl element) {
		// Skipping the same element avoids a decrement-then-increment that would release an
		// element whose count is 1.
		if (contextElement != element) {
			if (contextElement != null && --contextElement.refCount <= 0) {
				contextElement.release();
			}
			if (element != null) {
				element.refCount++;
			}
			contextElement = element;
		}
	}

	// Resets iteration (unsets currentItem)
	final void reset() {
		// items and numItems are kept, so the same list can be iterated again from the start.
		currentItem = null;
		itemIndex = -1;
		breakRequested = false;
	}

	abstract void finishIteration();

	// Reset Iterator for reuse
	void release() {
		if (contextElement != null) {
			if (--contextElement.refCount <= 0) {
				contextElement.release();
			}
			contextElement = null;
		}
		context = null;
		parent = null;
		items = null;
		currentItem = null;
		breakRequested = false;
	}

	public final GeneratorContextImpl getContext() {
		return context;
	}

	public final KitGenerator getGenerator() {
		return context.getGenerator();
	}

	final void setItems(SortableVector items) {
		// The backing array can be longer than the vector. numItems, taken from size(), bounds
		// every read.
		this.items = items.getElementData();
		currentItem = null;
		itemIndex = -1;
		numItems = items.size();
	}

	void setCurrentItem(Object item) {
		currentItem = item;
		// Only without an item array does the single item define the index and count; with an
		// array, advance moves itemIndex itself.
		if (items==null) {
			if (item != null) {
				itemIndex = 0;
				numItems = 1;
			} else {
				itemIndex = -1;
				numItems = 0;
			}
		}
	}

	/**
	 * Advances to and returns the next item; returns null when no item
	 * is left or a break was requested
	 */
	final Object advance() {
		// With 3 items the index goes -1, 0, 1, 2; at index 2, 2+1 >= 3, so the next call returns
		// null.
		if (breakRequested || itemIndex + 1 >= numItems)
			return null;
		setCurrentItem(items[++itemIndex]);
		return currentItem;
	}

	GOMElementImpl getCurrentElement() {
		return contextElement;
	}

	AttributeValues getDefaultNode() {
		return null;
	}

	public final GOMElement getContextElement() {
		return contextElement;
	}

	public final GOMIterator getParentIterator() {
		return parent;
	}

	public final int getNumItems() {
		return numItems;
	}

	public final Object getCurrentItem() {
		return currentItem;
	}

	public final int getItemNo() {
		return itemIndex + 1;
	}

	public final boolean isFirstItem() {
		return itemIndex == 0;
	}

	public final boolean isLastItem() {
		// With no items, the index -1 equals numItems - 1, so this returns true.
		return itemIndex == numItems - 1;
	}

	public final Object getPreviousItem() {
		// Without an array, itemIndex is only 0 or -1, so the array is never read here.
		return itemIndex > 0 ? items[itemIndex - 1] : null;
	}

	public final Object getNextItem() {
		return itemIndex + 1 < numItems ? items[itemIndex + 1] : null;
	}

	public final Object getItemAt(int index) {
		if (index < 0 || index >= numItems)
			return null;
		// Without an array, the only valid index is 0, which maps to the single current item.
		return items != null ? items[index] : currentItem;
	}

	public GOMElement getElement() {
		return contextElement;
	}

	public GOMAttribute getAttr() {
		return null;
	}

	public Object getValue() throws GeneratorException {
		return null;
	}

	public final boolean getBreakRequest() {
		return breakRequested;
	}

	public final void setBreakRequest(boolean flag) {
		breakRequested = flag;
	}

}
