package com.syrenix.engine;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Compares keys by the string form of the values mapped to them.
 */
public class ValueComparingMap
    extends HashMap
    implements Comparator {


    /** Constructor. */
	public ValueComparingMap() {
		super();
	}


    /** This method is required by Comparator interface.
     */

  public int compare( Object o1, Object o2) {
		// Keys with no mapping compare as if their value were null.
		Object v1 = get( o1);
		Object v2 = get( o2);

		if( v1!=null && v2!=null) {
			return v1.toString().compareTo( v2.toString());
		}

		// Keys with non-null values sort after keys without them. Two unmapped keys compare equal.
		return v1!=null ? 1 : v2!=null ? -1 : 0;
	}


} // end of class ValueComparingMap
