/*
 * Exposes the state of one iteration over items: its context element and enclosing parent
 * iterator, the item count and position, neighbouring items, the current element, attribute and
 * value, and the current group.
 */
package com.syrenix.api.generator;

import java.util.Enumeration;

public interface GOMIterator
{
    Class CLASS = GOMIterator.class;
    Class ARRAY = GOMIterator[].class;

    public GOMElement   getContextElement();
    public GOMIterator  getParentIterator();

    public int      getNumItems();
    public Object   getCurrentItem();

    public int      getItemNo();
    public boolean  isFirstItem();
    public boolean  isLastItem();

    public Object   getPreviousItem();
    public Object   getNextItem();
    public Object   getItemAt(int number);

    public GOMElement     getElement();
    public GOMAttribute   getAttr();
    public Object         getValue() throws GeneratorException;

    public Enumeration       getGroupElements();
    public int               getGroupSize();
}
