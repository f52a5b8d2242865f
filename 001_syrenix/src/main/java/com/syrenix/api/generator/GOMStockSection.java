/*
 * Records a named stock-section call with its parameters, context element and recursion depth.
 */
package com.syrenix.api.generator;

public interface GOMStockSection {

    public String getName();
    public Object[] getParams();
    
    public GOMElement getContextElement();
    
    public int getRecursionDepth();
    
    public static final Class CLASS = GOMStockSection.class;
    public static final Class ARRAY = GOMStockSection[].class;

}
