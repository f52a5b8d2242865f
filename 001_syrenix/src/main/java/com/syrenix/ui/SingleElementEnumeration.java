/*
 * Yields one value exactly once, null included, then throws NoSuchElementException. reset arms it
 * again with a new value so CompositeEnumeration can reuse one instance.
 */
package com.syrenix.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class SingleElementEnumeration implements Enumeration {
	private Object value;
	private boolean pending;
	
	public SingleElementEnumeration(Object value) {
		this.value = value;
		pending = true;
	}
	
	public void reset(Object newValue) {
		this.value = newValue;
		pending = true;
	}
	
	public boolean hasMoreElements() {
		return pending;
	}
	
	public Object nextElement() {
		if (pending) {
			pending = false;
			return value;
		}
		
		throw new NoSuchElementException();
	}
}
