package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;

/**
 * Iterator over elements: the base iterator of a generator context, whose only element is the
 * context element, or the iterator an element collector fills with the elements it selected
 * (each holding a reference, given up when the iteration ends). Pooled in
 * GenerationState.stringPool.
 */
public final class ElementScope extends AbstractGOMIterator {

	private ElementScope() {
	}

	private static ElementScope take() {
		ElementScope result = (ElementScope) GenerationState.stringPool.pop();
		return result != null ? result : new ElementScope();
	}

	/**
	 * The base iterator of the context, with the element as its context element and no items.
	 */
	static ElementScope obtain(GeneratorContextImpl context, GOMElementImpl element) {
		ElementScope result = take();
		result.parent = null;
		result.initContext(context);
		result.setContextElement(element);
		return result;
	}

	/**
	 * An iterator nested in the given one, in its context; its items are set by the caller.
	 */
	static ElementScope obtainFrom(AbstractGOMIterator parent) {
		ElementScope result = take();
		result.initFromParent(parent);
		return result;
	}

	/**
	 * Gives up the references of the items, from last to first, then drops them, so a second call
	 * does nothing.
	 */
	void finishIteration() {
		if (items != null) {
			for (int i = numItems; --i >= 0;)
				((GOMElementImpl) items[i]).unref();
			items = null;
		}
	}

	/**
	 * Returns this iterator to the pool; it must not be used afterwards.
	 */
	void release() {
		finishIteration();
		super.release();
		GenerationState.stringPool.push(this);
	}

	/**
	 * The current element; the context element when no item is current.
	 */
	public GOMElement getElement() {
		return currentItem != null ? (GOMElement) currentItem : contextElement;
	}

	public Object getValue() throws GeneratorException {
		GOMElementImpl element = (GOMElementImpl) getElement();
		if (element == null)
			return null;
		try {
			return element.getValue(context);
		} catch (DSMException ex) {
			throw new GeneratorException(ex);
		}
	}
}
