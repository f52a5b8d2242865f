package com.syrenix.engine;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration interface which enumerates objects which are stored in
 * an array.
 *
 */
public final class ArrayEnumeration implements Enumeration {

    // -------- Variables
    private Object[] items;
    /**
     * length can be smaller than items.length; for a null array it is 0 and items stays null, so
     * it is never read.
     */
    private int length, index;


    /**
     * Creates an Enumeration which returns all the elements in the
     * specified array.
     *
     * @param   items           array of items to enumerate
     */
    public ArrayEnumeration(Object[] items) {

        if (items != null) {
            this.items = items;
            length = items.length;
        } else {
            length = 0;
        }

        index = 0;
    }


    /**
     * maxLength caps the enumeration, e.g. 10 items with maxLength 4 yield only the first 4; a
     * larger maxLength is cut to the array length.
     */
    public ArrayEnumeration(Object[] items, int maxLength) {

        if (items != null) {
            this.items = items;
            // Maximum length will prevent enumeration from going beyond the
            // specified number of items even if more items are supplied
            length = Math.min(items.length, maxLength);
        } else {
            length = 0;
        }

        index = 0;
    }


    public boolean hasMoreElements() {

        return index < (length);
    }


    public Object nextElement() {

        if (index >= length) {
            // Enumeration has been exhausted
            throw new NoSuchElementException();
        }

        // Post-increment advances past the returned element.
        return items[index++];
    }
}
