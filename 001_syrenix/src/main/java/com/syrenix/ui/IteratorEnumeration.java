package com.syrenix.ui;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration from iterator.
 */
public final class IteratorEnumeration implements Enumeration
{
	private Iterator iterator;
	
	public IteratorEnumeration(Iterator iterator) {
		// A null iterator is replaced with ArrayUtil.EMPTY_ITERATOR, so the methods below
		// never dereference null.
		this.iterator = (iterator != null) ?
			iterator : ArrayUtil.EMPTY_ITERATOR;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}
	
	public Object nextElement() {
		return iterator.next();
	}
			
}
