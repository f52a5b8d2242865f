package com.syrenix.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <p>Wraps an array of objects into a <code>java.util.Enumeration</code>
 * implementation.</p>
 */
public final class ObjectArrayEnumeration implements Enumeration {

    /**
     * The array of object that backs this enumeration.
     */
    private Object[] items;
    
    /**
     * The number of object elements in the <code>items</code> array 
     * of objects that should be wrapped. There may be more elements to the array,
     * in this case only <code>limit</code> elements will be iterated.
     */
    private int limit;
    
    /**
     * The index of the next element to return.
     */
    private int position;
    
    /**
     * Create an enumeration from the specified array of objects.
     * @param items the objects to iterate.
     */
    public ObjectArrayEnumeration(Object[] items) {
        // A null array gives an empty enumeration. items stays null but is never indexed, because
        // limit is 0.
        if (items != null) {
            this.items = items;
            this.limit = items.length;
        } else {
            this.limit = 0;
        }
        this.position = 0;
    }
    
    /**
     * Create an enumeration from the specified array of objects.
     * @param items the objects to iterate.
     * @param limit the number of object elements in the array.
     */
    public ObjectArrayEnumeration(Object[] items, int limit) {
        if (items != null) {
            this.items = items;
            // The limit is clamped to the array length, so a larger limit cannot run past the end.
            // A negative limit yields no elements.
            this.limit = Math.min(items.length, limit);
        } else {
            this.limit = 0;
        }
        this.position = 0;
    }
    
    
    /**
     * Tests if this enumeration contains more elements.
     * 
     * @return <code>true</code> if and only if this enumeration object 
     * contains at least one more element to provide; <code>false</code>
     * otherwise.
     */
    public boolean hasMoreElements() {
        return position < limit;
    }
    
    /**
     * Return the next element of the enumeration
     *
     * @return the next element of this enumeration.
     * @exception NoSuchElementException if no more elements exist.
     */
    public Object nextElement() {
        if (position < limit) {
            // position only grows, so an instance can be walked through just once.
            return items[position++];
        } else {
            throw new NoSuchElementException();
        }
    }
}
