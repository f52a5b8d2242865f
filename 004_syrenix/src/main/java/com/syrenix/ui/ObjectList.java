package com.syrenix.ui;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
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
	 * Sorts the elements by the keys that a map holds for them (see SortableMap.compare: keys
	 * are compared by their string form, elements without a key come first). The sort is stable,
	 * so elements with equal keys keep their order.
	 */
	public void sortByKeys(SortableMap keys) {
		Arrays.sort(elementData, 0, elementCount, keys);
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
