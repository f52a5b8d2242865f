/*
 * Base cursor over a list of items, exposed to queries as a GOMIterator. It holds the query
 * context, a ref-counted context element, an optional parent iterator, the item array with its
 * count, and an index. setItems loads a list and puts the cursor before the first item. advance
 * steps forward and returns null at the end, and resetItem rewinds to the start. Without an item
 * array, setCurrentItem treats one item as a one-item list. The read-only accessors are published
 * to the query language by registerFlexQueryFields.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionDef;
import com.syrenix.api.flexquery.Operation;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMIterator;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.ObjectList;

import java.util.Enumeration;

public abstract class ItemIterator implements GOMIterator
{
	protected QueryContext context;
	protected ElementNode element = null;
	ItemIterator parent = null;
	
	
	protected Object[] items = null;
	protected Object currentItem = null;
	/**
	 * -1 means before the first item; getItemNo returns itemIndex + 1, so it is 1-based and 0
	 * before any item.
	 */
	private int itemIndex;
	protected int numItems;
	
	ItemIterator() {
	}
	
	/**
	 * With no item array this also sets numItems to 0.
	 */
	protected void setContext(QueryContext context) {
		this.context = context;
		setCurrentItem(null);
	}
	
	protected void setContextItem(QueryContext context, Object item) {
		this.context = context;
		setContextElement(context.currentContextNode());
		setCurrentItem(item);
	}
	
	/**
	 * Takes the context from the parent and rebinds the context element before clearing all list
	 * state. setParentItem then makes the given item a one-item list.
	 */
	protected void setParent(ItemIterator parent) {
		this.parent = parent;
		context = parent.context;
		setContextElement(context.currentContextNode());
		items = null;
		currentItem = null;
		itemIndex = -1;
		numItems = 0;
	}
	
	protected void setParentItem(ItemIterator parent, Object item) {
		setParent(parent);
		setCurrentItem(item);
	}
	
	/**
	 * Takes a reference on the new element and releases the old one. The same element passed again
	 * is a no-op, so its refCount is not raised twice.
	 */
	final void setContextElement(ElementNode newElement) {
		if (element != newElement) {
			if (element != null) {
				element.release();
			}
			if (newElement != null) {
				newElement.refCount++;
			}
			element = newElement;
		}
	}
	
	final void resetItem() {
		currentItem = null;
		itemIndex = -1;
	}
	
	abstract void release();
	
	/**
	 * Drops the element reference and all links but leaves itemIndex and numItems as they were.
	 */
	void clear() {
		if (element != null) {
			element.release();
			element = null;
		}
		context = null;
		parent = null;
		items = null;
		currentItem = null;
	}

	public final QueryContext getContext() {
		return context;
	}

	public final AbstractGenerator getEvaluator() {
		return context.generator;
	}

	/**
	 * The count comes from the list size, not the array length, and every bound check below uses
	 * numItems.
	 */
	final void setItems(ObjectList itemList) {
		items = itemList.getElements();
		currentItem = null;
		itemIndex = -1;
		numItems = itemList.size();
	}

	void setCurrentItem(Object item) {
		currentItem = item;
		// without an item array, a single item counts as the whole list
		if (items == null) {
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
	 * Example: with 3 items the index goes -1 to 0, 1, 2, and the next call returns null with the
	 * index left at 2. A null entry also returns null, so loops testing advance() != null stop
	 * there.
	 */
	final Object advance() {
		if (itemIndex + 1 >= numItems) {
			return null;
		}
		setCurrentItem(items[++itemIndex]);
		return currentItem;
	}

	ElementNode getContextNode() {
		return element;
	}

	DocAttribute getResult() {
		return null;
	}

	public final GOMElement getContextElement() {
		return element;
	}

	public final GOMIterator getParentIterator() {
		return parent;
	}

	public final Object[] getItems() {
		return items;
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

	/**
	 * Also true before any item of an empty list, since -1 equals 0 - 1.
	 */
	public final boolean isLastItem() {
		return itemIndex == numItems - 1;
	}

	public final Object getPreviousItem() {
		return itemIndex > 0?
			items[itemIndex - 1]:
			null;
	}

	public final Object getNextItem() {
		return itemIndex + 1 < numItems?
			items[itemIndex + 1]:
			null;
	}

	/**
	 * In one-item mode, index 0 yields currentItem because there is no array.
	 */
	public final Object getItemAt(int index) {
		return index >= 0 && index < numItems?
			(items != null ? items[index] : currentItem):
			null;
	}
	
	/**
	 * Element, attribute, value and group defaults for subclasses to override.
	 */
	public GOMElement getElement() {
		return element;
	}

	public GOMAttribute getAttr() {
		return null;
	}

	public Object getValue() throws GeneratorException {
		return null;
	}

	public Enumeration getGroupElements() {
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	public int getGroupSize() {
		return 0;
	}

	/**
	 * Each name is declared as a function on GOMIterator whose operation casts the target to
	 * ItemIterator and calls the matching accessor. Both attrValue and value call getValue.
	 */
	static void registerFlexQueryFields(QueryFactory factory) {
		factory.declare(TemplateConstants.gomContextClasses, GOMIterator.CLASS, new FunctionDef[] {
			new FunctionDef("contextElement", GOMElement.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getContextElement();
				}
			}),
			new FunctionDef("parentIterator", GOMIterator.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getParentIterator();
				}
			}),
			new FunctionDef("items", QueryConstants.OBJECT_ARRAY_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getItems();
				}
			}),
			new FunctionDef("numItems", QueryConstants.INTEGER_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ArrayUtil.boxInt(((ItemIterator) target).getNumItems());
				}
			}),
			new FunctionDef("curItem", QueryConstants.OBJECT_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getCurrentItem();
				}
			}),
			new FunctionDef("itemNo", QueryConstants.INTEGER_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ArrayUtil.boxInt(((ItemIterator) target).getItemNo());
				}
			}),
			new FunctionDef("isFirstItem", QueryConstants.BOOLEAN_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).isFirstItem()? Boolean.TRUE: Boolean.FALSE;
				}
			}),
			new FunctionDef("isLastItem", QueryConstants.BOOLEAN_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).isLastItem()? Boolean.TRUE: Boolean.FALSE;
				}
			}),
			new FunctionDef("prevItem", QueryConstants.OBJECT_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getPreviousItem();
				}
			}),
			new FunctionDef("nextItem", QueryConstants.OBJECT_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getNextItem();
				}
			}),
			new FunctionDef("element", GOMElement.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getElement();
				}
			}),
			new FunctionDef("attr", GOMAttribute.CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getAttr();
				}
			}),
			new FunctionDef("attrValue", QueryConstants.OBJECT_CLASS, 3, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getValue();
				}
			}),
			new FunctionDef("value", QueryConstants.OBJECT_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getValue();
				}
			}),
			new FunctionDef("groupElements", QueryConstants.ENUMERATION_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ((ItemIterator) target).getGroupElements();
				}
			}),
			new FunctionDef("groupSize", QueryConstants.INTEGER_CLASS, new Operation() {
				public Object apply(ExecutionContext context, Object target) throws SyreNixException {
					return ArrayUtil.boxInt(((ItemIterator) target).getGroupSize());
				}
			}),
		});
	}
}
