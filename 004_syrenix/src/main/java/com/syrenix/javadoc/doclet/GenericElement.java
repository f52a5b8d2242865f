/*
 * A DocTemplate wrapper for one doc object. Identity comes from the wrapped value plus a key. The
 * parent is looked up from the DocletDSM by that key and parentType each time it is asked for.
 * childElementEnumeration wraps each child object in a ChildElement that points back to this
 * wrapper. reset nulls every field, after which the object must not be hashed, compared or asked
 * for its parent.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class GenericElement extends DocTemplate {
	private Object key;
	private AbstractDocElement parentType;
	
 	public GenericElement(DocletDSM parent, Object object, AbstractDocElement elementType, 
			Object key, AbstractDocElement parentType) {
		
		this.parent = parent;
		this.value = object;
		this.elementType = elementType;
		this.key = key;
		this.parentType = parentType;
	}
	
	/**
	 * Leaves key and parentType null; a subclass using this constructor must override hashCode,
	 * equals and getParent, as ChildElement does.
	 */
	protected GenericElement(DocletDSM parent, Object object, AbstractDocElement elementType) {
		this.parent = parent;
		this.value = object;
		this.elementType = elementType;
	}
	
	public void reset() {
		this.parent = null;
		this.elementType = null;
		this.value = null;
		this.key = null;
		this.parentType = null;
	}
	
	public int hashCode() {
		// Needs a non-null value and key. It stays consistent with equals, which compares both by
		// reference, so equal wrappers always hash alike.
		return 31 * value.hashCode() + key.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof GenericElement)) return false;
		GenericElement other = (GenericElement)obj;
		return (value == other.value && key == other.key);
	}
	
	public final Object getRawValue() {
		// Both the raw and the native value are this wrapper itself, not the wrapped doc object.
		return this;
	}
	
	public final Object getNativeValue() {
		return this;
	}
	
	public DSMElement getParent() {
		// The parent is asked of the DSM by key and parentType on every call.
		return parent.createElement(key, parentType);
	}
	
	protected final Enumeration childElementEnumeration(final Object[] childObjects, final AbstractDocElement childType) {
		return new Enumeration() {
			private int index = 0;
			// childObjects must not be null. Its length is read once, when the enumeration is
			// made.
			private int count = childObjects.length;
			
			public boolean hasMoreElements() {
				return (index < count);
			}

			public Object nextElement() {
				if(index >= count) throw new NoSuchElementException();
				// Each call makes a new ChildElement. Two enumerations over the same children
				// yield distinct but equal objects, through ChildElement.equals.
				return new ChildElement(parent, childObjects[index++], childType, GenericElement.this);
			}
		};
	}
}
