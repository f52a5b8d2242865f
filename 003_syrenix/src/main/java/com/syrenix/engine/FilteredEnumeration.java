/*
 * Wraps a source Enumeration and yields only the elements the subclass's accept approves.
 * hasMoreElements scans ahead and buffers the first accepted element, which nextElement hands out
 * before it scans the source itself.
 */
package com.syrenix.engine;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration implementation which performs filtering.
 *
 */
public abstract class FilteredEnumeration implements Enumeration {
    private Enumeration source;
    /**
     * Element already taken from source and accepted by hasMoreElements; hasPending tells whether
     * one is buffered.
     */
    private Object pending = null;
    private boolean hasPending = false;

    public FilteredEnumeration(Enumeration source) {
        this.source = source;
    }

    /**
     * Called once per source element during either scan; rejected elements are consumed and
     * dropped.
     */
    public abstract boolean accept(Object obj);

    public boolean hasMoreElements() {
        // Repeated calls return true without taking more from the source.
        if (hasPending) {
            return true;
        }
        while (source.hasMoreElements()) {
            Object next = source.nextElement();
            if (accept(next)) {
                pending = next;
                hasPending = true;
                return true;
            }
        }
        return false;
    }

    public Object nextElement() {
        if (hasPending) {
            Object obj = pending;
            pending = null;
            hasPending = false;
            return obj;
        }
        // Reached when hasMoreElements was not called first, so this scan does not buffer.
        while (source.hasMoreElements()) {
            Object next = source.nextElement();
            if (accept(next)) {
                return next;
            }
        }
        throw new NoSuchElementException();
    }
}
