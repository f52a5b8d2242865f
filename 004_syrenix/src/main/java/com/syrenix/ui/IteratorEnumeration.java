/*
 * Adapts an Iterator to Enumeration by forwarding each call to it.
 */
package com.syrenix.ui;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration based on an Iterator.
 */
public final class IteratorEnumeration implements Enumeration {
	
	private Iterator iterator;
	
	public IteratorEnumeration(Iterator iterator) {
		// A null iterator is replaced by ArrayUtil.EMPTY_ITERATOR, so the calls need no null
		// check.
		this.iterator = (iterator != null) ? iterator : ArrayUtil.EMPTY_ITERATOR;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		return iterator.next();
	}

}
