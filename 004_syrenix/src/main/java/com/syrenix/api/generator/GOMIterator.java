/*
 * Exposes the state of one iteration: its items and count, the current item with its number, first
 * and last flags, and neighbours. It also gives any item by index and the parent iterator for
 * nested iterations.
 */
package com.syrenix.api.generator;

import java.util.Enumeration;

public interface GOMIterator
{
    // class/array constants
    public final static Class CLASS = GOMIterator.class;
    public final static Class ARRAY = GOMIterator[].class;

    GOMElement getContextElement();

    GOMIterator getParentIterator();

    Object[] getItems();

    int getNumItems();

    Object getCurrentItem();

    int getItemNo();

    boolean isFirstItem();

    boolean isLastItem();

    Object getPreviousItem();

    Object getNextItem();

    Object getItemAt( int _index );

    GOMElement getElement();

    GOMAttribute getAttr();

    Object getValue() throws GeneratorException;

    Enumeration getGroupElements();

    int getGroupSize();
}
