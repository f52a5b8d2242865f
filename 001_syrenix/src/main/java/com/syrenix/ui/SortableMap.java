/*
 * Orders keys by the string form of the values they map to, so the map can sort its own keys. Keys
 * mapped to null or missing come before all others.
 */
package com.syrenix.ui;

import java.util.Comparator;
import java.util.HashMap;

public class SortableMap extends HashMap implements Comparator {
	
	public SortableMap() { }
	
	public int compare(Object o1, Object o2) {
		o1 = get(o1);
		o2 = get(o2);
		
		if (o1 == null || o2 == null)
			return o1 != null? 1 : (o2 != null? -1 : 0);
		else
			return o1.toString().compareTo(o2.toString());
	}
}
