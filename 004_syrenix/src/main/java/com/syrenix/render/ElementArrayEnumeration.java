package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.ElementType;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Resolves element references to nodes of the given types on demand, skipping references that
 * are null or resolve to nothing. Each node returned carries a reference the caller releases.
 */
final class ElementArrayEnumeration implements Enumeration
{
    private DocumentContext source;
    private Object[] items;
    private int length;
    private int index;
    private ElementType[] types;

    // next resolved node, null if none fetched yet
    private ElementNode pending;

    ElementArrayEnumeration(DocumentContext context, Object[] elements, ElementType[] types)
    {
        this.pending = null;
        this.source = context;
        this.items = elements;
        this.length = elements.length;
        this.index = 0;
        this.types = types;
    }

    /**
     * Callers ensure index < length. A DSMException cannot be thrown from an Enumeration, so it is
     * recorded on the generator and ends the enumeration.
     */
    private boolean advance()
    {
        try {
            do {
                Object key = items[index++];
                if (key != null) {
                    pending = source.findNode(key, types);
                    if (pending != null)
                        return true;
                }
            } while (index < length);
        }
        catch (DSMException e) {
            source.generator.setError(new GeneratorException(e));
        }
        return false;
    }

    public boolean hasMoreElements()
    {
        if (pending != null)
            return true;
        if (index >= length)
            return false;
        return advance();
    }

    public Object nextElement()
    {
        // This works without a prior hasMoreElements call. Clearing pending stops the same node
        // from being returned twice.
        if (pending == null && (index >= length || !advance()))
            throw new NoSuchElementException();
        ElementNode value = pending;
        pending = null;
        return value;
    }
}
