/*
 * Flattens the values of a map, each either a single object or a Vector, into one Enumeration in
 * the map's iteration order. hasMoreElements moves current to the next value that has elements,
 * and nextElement relies on it for that positioning.
 */
package com.syrenix.expr;

import com.syrenix.ui.SingleElementEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class merges values from all HashMap entries into single enumeration.
 */
final class MapValueEnumeration implements Enumeration {

	private Iterator iterator; // map values
	private Enumeration current; // null current to force-reset immediately
	private SingleElementEnumeration adapter;

	MapValueEnumeration(HashMap values) {
		current = null;
		adapter = null;
		iterator = values.values().iterator();
	}

	public boolean hasMoreElements() {
		while (current == null || !current.hasMoreElements()) {
			if (iterator.hasNext()) {
				Object existing = iterator.next();
				// multiple elements with same name?
				if (existing instanceof Vector) {
					current = ((Vector)existing).elements();
					continue;
				}
				// One adapter is reused through reset; this line runs only after current is
				// exhausted, so no pending element is lost, and the loop passes over empty
				// Vectors.
				if (null == adapter) {
					adapter = new SingleElementEnumeration(existing);
				} else {
					adapter.reset(existing);
				}
				current = adapter;
			} else {
				return false;
			}
		}
		return true;
	}

	public Object nextElement() {
		if (!hasMoreElements()) throw new NoSuchElementException();
		return current.nextElement();
	}

}
