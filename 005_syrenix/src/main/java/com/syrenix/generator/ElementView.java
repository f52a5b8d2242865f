/*
 * Pooled iterator that yields either element nodes or group entries, chosen by byGroup, and
 * remembers which attribute names were seen for the current item. Instances come from the two
 * create factories and go back to the pool in recycle; both factories set byGroup, so a reused
 * instance does not keep the previous mode.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.ItemIterator;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;

public final class ElementView extends ItemIterator {

	private boolean byGroup = false;
	/**
	 * Keyed by attribute name, so two attributes sharing a name count as one; it is emptied
	 * whenever the current item changes.
	 */
	private HashMap seen = new HashMap();

	static ElementView create(ItemIterator source, boolean byGroup) {
		ElementView view = (ElementView) Pools.pool.get();
		if (view == null)
			view = new ElementView();

		view.byGroup = byGroup;
		view.setSource(source);
		return view;
	}

	static ElementView create(QueryContext output, ElementNode element) {
		ElementView view = (ElementView) Pools.pool.get();
		if (view == null)
			view = new ElementView();

		view.byGroup = false;
		view.setOutput(output);
		view.setElement(element);
		return view;
	}

	private ElementView() {
	}

	@Override
	void releaseItems() {
		if (entries != null) {
			if (byGroup) {
				// Entries are released from the last index down to 0, as GroupEntry objects in
				// group mode and as ElementNode objects otherwise, then the array is dropped.
				for (int index = count; --index >= 0;)
					((GroupEntry) entries[index]).release();
			} else {
				for (int index = count; --index >= 0;)
					((ElementNode) entries[index]).dispose();
			}
			entries = null;
		}
	}

	@Override
	void recycle() {
		super.recycle();
		seen.clear();
		Pools.pool.release(this);
	}

	@Override
	void setCurrent(Object source) {
		super.setCurrent(source);
		if (seen != null)
			seen.clear();
	}

	boolean isSeen(FieldAttribute attr) {
		return seen.get(attr.getName()) != null;
	}

	void markSeen(FieldAttribute attr) {
		seen.put(attr.getName(), attr);
	}

	@Override
	ElementNode resolveElement() {
		if (source != null) {
			// With no current source the view falls back to baseElement; in group mode the element
			// is the one held by the entry.
			return byGroup ? ((GroupEntry) source).element
					: (ElementNode) source;
		} else
			return baseElement;
	}

	@Override
	public GOMElement getElement() {
		if (source != null) {
			return byGroup ? ((GroupEntry) source).element
					: (ElementNode) source;
		} else
			return baseElement;
	}

	@Override
	public Object getValue() throws GeneratorException {
		Object result = null;
		try {
			result = getElement().getFullValue(valueContext);
		} catch (DSMException e) {
			throw new GeneratorException(e);
		}
		return result;
	}

	@Override
	public Enumeration getGroupElements() {
		// Outside group mode, or with no current item, there are no group members: an empty
		// enumeration and a size of 0.
		if (byGroup && (source != null)) {
			return ((GroupEntry) source).elements();
		} else
			return ArrayUtil.EMPTY_ENUMERATION;
	}

	@Override
	public int getGroupSize() {
		if (byGroup && (source != null))
			return ((GroupEntry) source).size();
		else
			return 0;
	}

}
