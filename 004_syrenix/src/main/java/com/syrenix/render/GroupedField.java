/*
 * Pooled iterator over either plain ElementNode items or, when caseSensitive is true,
 * PooledVectorHolder groups whose current member is the element in view. Instances come from the
 * create methods, which take one from GenerationSession.groupedFieldPool when available, and clear
 * pushes them back there. fieldsByName records fields by name for the current item and is emptied
 * on each setCurrentItem.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;

public final class GroupedField extends ItemIterator {
	/**
	 * Selects how items and currentItem are read: true means each is a PooledVectorHolder, false a
	 * bare ElementNode. release, getElement and the group accessors all branch on it.
	 */
	private boolean caseSensitive = false;
	private HashMap fieldsByName = new HashMap();

	private GroupedField() {
	}

	/**
	 * Reuses an instance from GenerationSession.groupedFieldPool when one is free.
	 */
	static GroupedField create(ItemIterator source, boolean grouping) {
		GroupedField result = (GroupedField) GenerationSession.groupedFieldPool.pop();
		if (result == null) {
			result = new GroupedField();
		}
		result.caseSensitive = grouping;
		result.setParent(source);
		return result;
	}

	static GroupedField create(QueryContext cursor, ElementNode node) {
		GroupedField result = (GroupedField) GenerationSession.groupedFieldPool.pop();
		if (result == null) {
			result = new GroupedField();
		}
		result.caseSensitive = false;
		result.setContext(cursor);
		result.setContextElement(node);
		return result;
	}

	/**
	 * Releases the items from last to first, using the cast that matches caseSensitive, then drops
	 * the array so a second call does nothing.
	 */
	void release() {
		int i;
		if (items != null) {
			if (caseSensitive) {
				i = numItems;
				while (--i >= 0) {
					((PooledVectorHolder) items[i]).release();
				}
			} else {
				i = numItems;
				while (--i >= 0) {
					((ElementNode) items[i]).release();
				}
			}
			items = null;
		}
	}

	/**
	 * After this the instance is back in the pool and may be handed out again by create, so
	 * callers must not keep using it.
	 */
	void clear() {
		super.clear();
		fieldsByName.clear();
		GenerationSession.groupedFieldPool.push(this);
	}

	void setCurrentItem(Object value) {
		super.setCurrentItem(value);
		if (fieldsByName != null) {
			fieldsByName.clear();
		}
	}

	boolean hasField(DocAttribute field) {
		return fieldsByName.get(field.getName()) != null;
	}

	void addField(DocAttribute field) {
		fieldsByName.put(field.getName(), field);
	}

	/**
	 * With no current item, this falls back to the element set at creation.
	 */
	ElementNode getContextNode() {
		return (currentItem != null)
				? ((caseSensitive)
				? ((PooledVectorHolder) currentItem).current
				: (ElementNode) currentItem)
				: element;
	}

	public GOMElement getElement() {
		return (currentItem != null)
				? ((caseSensitive)
				? ((PooledVectorHolder) currentItem).current
				: (ElementNode) currentItem)
				: element;
	}

	public Object getValue() throws GeneratorException {
		try {
			return getElement().getFullValue(context);
		} catch (DSMException ex) {
			throw new GeneratorException(ex);
		}
	}

	/**
	 * A non-grouped iterator, or one with no current item, reports an empty group, and
	 * getGroupSize gives 0 for it.
	 */
	public Enumeration getGroupElements() {
		return (caseSensitive && currentItem != null)
				? ((PooledVectorHolder) currentItem).elements()
				: ArrayUtil.EMPTY_ENUMERATION;
	}

	public int getGroupSize() {
		return (caseSensitive && currentItem != null)
				? ((PooledVectorHolder) currentItem).size()
				: 0;
	}
}
