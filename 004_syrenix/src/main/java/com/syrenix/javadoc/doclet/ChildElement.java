/*
 * Wraps one child object found while listing another element's children and keeps that element as
 * its parent. Identity rests on the wrapped object and the parent, not on a key.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;

public final class ChildElement extends GenericElement {
	private GenericElement parentElement;
	
	public ChildElement(DocletDSM dsm, Object object, AbstractDocElement elementType, GenericElement parentElement) {
		super(dsm, object, elementType);
		this.parentElement = parentElement;
	}
	
	/**
	 * hashCode and equals read parentElement, so a reset element must not be hashed or compared.
	 */
	public void reset() {
		super.reset();
		parentElement = null;
	}
	
	public int hashCode() {
		return 31 * value.hashCode() + parentElement.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof ChildElement)) return false;
		ChildElement other = (ChildElement)obj;
		// Wrapped objects are compared by reference and parents with equals, so one child reached
		// through two equal parents is one element.
		return (value == other.value && parentElement.equals(other.parentElement));
	}

	public DSMElement getParent() {
		return parentElement;
	}
}
