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
     * Element already taken from source and accepted by hasMoreElements; null means nothing is
     * buffered.
     */
    private Object pending = null;

    public FilteredEnumeration(Enumeration source) {
        this.source = source;
    }

    public abstract boolean accept(Object obj);

    /**
     * Rejected elements are consumed from source here and never returned.
     */
    public boolean hasMoreElements() {
        if (pending != null) {
            return true;
        }
        while (source.hasMoreElements()) {
            Object next = source.nextElement();
            if (accept(next)) {
                pending = next;
                return true;
            }
        }
        return false;
    }

    public Object nextElement() {
        // Hands out the element buffered by hasMoreElements first so it is not lost.
        if (pending != null) {
            Object obj = pending;
            pending = null;
            return obj;
        }
        while (source.hasMoreElements()) {
            Object next = source.nextElement();
            if (accept(next)) {
                return next;
            }
        }
        throw new NoSuchElementException();
    }
}
