package com.syrenix.ui;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

/**
 * A special type of Vector that exposes its internal data array.
 */
public final class ObjectList extends Vector {
	
	public static final ObjectList 
		EMPTY = new ObjectList(0);

	public ObjectList() {
		super();
	}

	public ObjectList(int initialCapacity) {
		super(initialCapacity);
	}

	public ObjectList(Collection c) {
		super(c);
	}	

	public ObjectList(Object[] arr) {
		super();
		if (arr != null) {
			for (int i = 0, n = arr.length; i < n; i++) {
				add(arr[i]);
			}
		}
	}	
	
	/**
	 * Returns the backing array itself. Its length is the capacity, only the first size() slots
	 * are valid, and writes to it change the list.
	 */
	public Object[] getElements() {
		return elementData;
	}
	
	public void addAllFrom(ObjectList list) {
		if (list != null) {
			Object[] a = list.elementData;
			int size = list.elementCount;
			// Grows once up front so the adds below do not reallocate repeatedly.
			ensureCapacity(elementCount + size);
			for (int i = 0; i < size; i++) {
				add(a[i]);
			}
		}
	}	

	public void sortNatural() {
		// Sorts only the occupied slots, leaving the unused tail out. The elements must be
		// mutually Comparable.
		Arrays.sort(elementData, 0, elementCount);
	}	
	
	public void sortWith(Comparator c) {
		Arrays.sort(elementData, 0, elementCount, c);
	}	
	
	/**
	 * Sorts the elements by the keys that a map holds for them. The keys are compared by their
	 * string form; elements that have no key in the map come first. The sort is stable, so
	 * elements with equal keys keep their order.
	 */
	public void sortByKeys(final Map keys) {
		Arrays.sort(elementData, 0, elementCount, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object k1 = keys.get(o1);
				Object k2 = keys.get(o2);
				if (k1 != null && k2 != null)
					return k1.toString().compareTo(k2.toString());
				return k1 != null ? 1 : k2 != null ? -1 : 0;
			}
		});
	}

	public void reverse() {
		int i = 0, j = elementCount - 1;
		while (i < j) {
			Object a = elementData[i];
			elementData[i++] = elementData[j];
			elementData[j--] = a;
		}
	}	

}
