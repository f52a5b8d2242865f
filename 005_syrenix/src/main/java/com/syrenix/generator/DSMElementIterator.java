/*
 * Iterates an Enumeration of DSMElements, wrapping each as an ElementNode with the parent's
 * position and the parent node. Instances come from the elementIterators pool through obtain and
 * go back through recycle. hasNext fetches one element ahead and next consumes it.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class DSMElementIterator extends ElementIterator {
    private ElementNode parent;
    private ElementPosition position;
    private Enumeration elements;
    /**
     * Element fetched by hasNext but not yet returned; null when nothing is buffered.
     */
    private ElementNode lookahead;

    private DSMElementIterator() {
        this.lookahead = null;
    }

    /**
     * Reuses a pooled iterator when one is available, otherwise creates one, and reads the
     * parent's position once for all elements.
     */
    static DSMElementIterator obtain(final ElementNode parent, final Enumeration elements) {
        DSMElementIterator dsmElementIterator;
        if ((dsmElementIterator = (DSMElementIterator)IteratorPools.elementIterators.acquire()) == null) {
            dsmElementIterator = new DSMElementIterator();
        }
        dsmElementIterator.parent = parent;
        dsmElementIterator.position = parent.getPosition();
        dsmElementIterator.elements = elements;
        return dsmElementIterator;
    }

    @Override
    public void recycle() {
        // Drops every reference before returning this instance to the pool.
        this.parent = null;
        this.position = null;
        this.elements = null;
        this.lookahead = null;
        IteratorPools.elementIterators.release(this);
    }

    @Override
    public boolean hasNext() throws DSMException {
        if (this.lookahead == null) {
            this.lookahead = this.fetchNext();
        }
        return this.lookahead != null;
    }

    @Override
    public ElementNode next() throws DSMException {
        // next also works without a preceding hasNext; an exhausted enumeration raises
        // NoSuchElementException.
        final ElementNode elementNode = (this.lookahead != null) ? this.lookahead : this.fetchNext();
        this.lookahead = null;
        if (elementNode == null) {
            throw new NoSuchElementException();
        }
        return elementNode;
    }

    private ElementNode fetchNext() throws DSMException {
        if (!this.elements.hasMoreElements()) {
            return null;
        }
        return ElementNode.create(this.position, (DSMElement)this.elements.nextElement(), this.parent);
    }
}
