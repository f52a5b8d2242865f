/*
 * Wraps a DSMElement on the generator side and exposes its name, id, value, attributes,
 * predecessors and type. Values and attribute values are read against a GOMContext supplied by the
 * caller, and may fail with GeneratorException or DSMException.
 */
package com.syrenix.api.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;

public interface GOMElement {

    public String getName();
    public Object getId();

    public int getValueType();
    public String getPhysicalType();
    public int getValueMode();

    public Object getValue(GOMContext contextElement) throws GeneratorException, DSMException;
    public Object[] getValues(GOMContext contextElement) throws GeneratorException, DSMException;
    public Object getAttrValue(GOMContext contextElement, String attrName)
            throws GeneratorException, DSMException;
    public Object[] getAttrValues(GOMContext contextElement, String attrName)
            throws GeneratorException, DSMException;

    /**
     * getPredecessor yields a single element, getPredecessors an array; hasAttr declares no
     * exception, while getAttr may throw DSMException.
     */
    public GOMElement getPredecessor();
    public GOMElement[] getPredecessors();
    
    public boolean hasAttr(String attrName);
    public GOMAttribute getAttr(String attrName) throws DSMException;
    
    public DSMElement getDSMElement();
    public GOMElementType getElementType() throws DSMException;
    
    /**
     * CLASS and ARRAY hold the Class objects of this interface and of its array type.
     */
    public static final Class CLASS = GOMElement.class;
    public static final Class ARRAY = GOMElement[].class;
}
