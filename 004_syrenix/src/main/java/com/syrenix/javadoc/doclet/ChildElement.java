package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;

/**
 * Wrapper for an object reached from a parent wrapper; equality needs the same object under an
 * equal parent, so one doc under two parents gives two distinct elements.
 */
public final class ChildElement extends GenericElement {
	private GenericElement parent5;
	
	public ChildElement(DocletDSM dsm, Object object, AbstractDocElement elementType, GenericElement parent5) {
		super(dsm, object, elementType);
		this.parent5 = parent5;
	}
	
	/**
	 * hashCode and equals read parent5, so a reset element must not be hashed or compared.
	 */
	public void reset() {
		super.reset();
		parent5 = null;
	}
	
	public int hashCode() {
		return 31 * value.hashCode() + parent5.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof ChildElement)) return false;
		ChildElement other = (ChildElement)obj;
		return (value == other.value && parent5.equals(other.parent5));
	}

	public DSMElement getParent() {
		return parent5;
	}
}
