/*
 * Steps through items, exposing the item count, the current, previous, next and indexed items, and
 * first and last flags. It also gives the element or attribute being iterated, the parent
 * iterator, and a break flag set by setBreakRequest.
 */
package com.syrenix.api.generator;

public interface GOMIterator {

    public Object getValue() throws GeneratorException;
    
    public int getNumItems();
    public Object getCurrentItem();
    public int getItemNo();
    public boolean isFirstItem();
    public boolean isLastItem();
    public Object getPreviousItem();
    public Object getNextItem();
    public Object getItemAt(int exprVal);
    
    public GOMElement  getElement();
    public GOMAttribute getAttr();
    public GOMElement getContextElement();
    public GOMIterator getParentIterator();
    
    public boolean getBreakRequest();
    public void setBreakRequest(boolean breakReq);

    public static final Class CLASS = GOMIterator.class;
    public static final Class ARRAY = GOMIterator[].class;

}
