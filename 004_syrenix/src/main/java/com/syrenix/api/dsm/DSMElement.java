package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;

/**
 * An element of a DSM (data source model). The document is represented as a tree of elements.
 * The root element can be obtained using the <code>DSM.getRootElement()</code> method.
 * Each element may have an associated element type and attributes.
 */

public interface DSMElement {

    /**
     * Class constant for this interface, implicitly public static final.
     */
    public static final Class elementClass = DSMElement.class;

    /**
     * AbstractDSMElement clears the DSM, element type and name. Afterwards getDSM returns null and
     * getElementName returns the empty string.
     */
    public void reset();

    /**
     * Gets the raw value of this element.
     */
    Object getRawValue();

    /**
     * AbstractDSMElement gives no body for this, so every concrete element must implement it.
     */
    Object getNativeValue();

    /**
     * Gets DSM to which this element belongs.
     */
    DSM getDSM();

    /**
     * Sets the element type associated with this DSM element.
     *
     * @param type the type
     */
    void setElementType(DSMElementType type);

    /**
     * Gets the element type associated with this DSM element.
     *
     * @return the DSM element type.
     */
    DSMElementType getElementType();

    /**
     * Gets the textual value of the element.
     */
    String getTextValue();

    /**
     * Gets the name of this element.
     */
    String getElementName();

    /**
     * Gets a value of this element, or <code>null</code>.
     * @throws DSMException
     */
    Object getValue() throws DSMException;

    /**
     * AbstractDSMElement returns null. Following DSMAttr, a single value should come back as a
     * one-item array.
     */
    Object[] getValues() throws DSMException;

    /**
     * AbstractDSMElement returns null here.
     */
    Object getObjectValue() throws DSMException;

    /**
     * Sets a value to this DSM Element, possibly replacing the previously bound value.
     *
     * @param value the value object to set.
     * @return Old instance value
     * @throws DSMException
     */
    Object setValue(Object value) throws DSMException;

    /**
     * Gets the specified attribute of this an element.
     *
     * @param qname the attribute QName.
     * @param attrDef optional attribute definition.
     *
     * @return the specified attribute of this element, or <code>null</code> if this attribute is not specified.
     * @throws DSMException
     */
    DSMAttr getAttr(String qname, DSMElementAttribute attrDef) throws DSMException;

    /**
     * Unlike getAttr, this declares no DSMException. AbstractDSMElement answers false.
     */
    boolean hasAttr(String qname, DSMElementAttribute attrDef);

    /**
     * Removes a previously defined attribute from this element.
     *
     * @param qname The requierd attribute QName
     * @param attrDef optional attribute definition.
     *
     * @return true if the attribute was removed, false if it was not found.
     * @throws DSMException
     */
    boolean removeAttr(String qname, DSMElementAttribute attrDef) throws DSMException;
    
    /**
     * Gets the value of the element's attribute by its name, null if attribute is not defined.
     *
     * @throws DSMException
     */
    Object getAttrValue(String qname, DSMElementAttribute attrDef) throws DSMException;

    /**
     * Gets an array of values for the element's attribute by its name, null if attribute is not defined.
     *
     * @throws DSMException
     */
    Object[] getAttrValues(String qname, DSMElementAttribute attrDef) throws DSMException;

    /**
     * Gets a value of an attribute of this element.
     * If attribute has a single value specified, the method returns single value object.
     * In case of multivalued attribute it returns an array of value objects.
     *
     * @param qname  the attribute QName.
     * @param attrDef optional attribute definition.
     * @return the attribute value or an array of attribute values, or <code>null</code> if this attribute is not specified.
     * @throws DSMException
     */
    Object getAttrObject(String qname, DSMElementAttribute attrDef) throws DSMException;

    /**
     * Sets the value of an attribute of this element.
     *
     * @param qname  the attribute QName.
     * @param attrDef optional attribute definition.
     * @param value  the new value.
     * @return the old attribute value, or <code>null</code> if this attribute is not specified.
     * @throws DSMException
     */
    Object setAttrValue(String qname, DSMElementAttribute attrDef, Object value) throws DSMException;

    /**
     * Gets an <code>Enumeration</code> of attribute names for the element.
     */
    Enumeration getAttrNames();

    /**
     * Finds elements matching the given arguments and type.
     *
     * @param filter the search arguments.
     * @param attrDef the element type.
     * @return the enumeration of elements found.
     * @throws DSMException
     */
    Enumeration findElements(Object[] filter, GOMElementType attrDef) throws DSMException;

    /**
     * Gets the child elements of this DSM Element.
     *
     * @return an Enumeration of elements.
     * @throws DSMException
     */
    Enumeration getChildren() throws DSMException;

    /**
     * Return the children of this DSM Element matching specific element type.
     */
    Enumeration getChildrenByType(GOMElementType code) throws DSMException;

    /**
     * AbstractDSMElement returns the shared empty enumeration, never null, as it does for the
     * other child queries. Its counts are 0, and its getParent, getChildByType and findFirstChild
     * return null.
     */
    Enumeration getChildrenByTypes(GOMElementType[] codes) throws DSMException;

    /**
     * Gets a number of child elements of this DSM Element
     *
     * @return count of all child elements
     * @throws DSMException
     */
    int getChildCount() throws DSMException;

    /**
     * Gets a number of child elements of this DSM Element
     * matching requested type.
     *
     * @param code the type to match with
     * @return appropriate count
     * @throws DSMException
     */
    int countByType(GOMElementType code) throws DSMException;

    /**
     * Gets a number of child elements of this DSM Element
     * matching requested array of types.
     *
     * @param codes the types to match with
     * @return appropriate count
     * @throws DSMException
     */
    int countByTypes(GOMElementType[] codes) throws DSMException;

    /**
     * Gets the parent of this DSM Element.
     *
     * @return the parent element.
     * @throws DSMException
     */
    DSMElement getParent() throws DSMException;

    /**
     * Gets the first child element by the given type
     *
     * @param code the child type
     * @return the child element found
     * @throws DSMException
     */

    DSMElement getChildByType(GOMElementType code) throws DSMException;

    /**
     * Finds the first child by the given array of types
     *
     * @param codes the array of types to search for.
     * @return the child found
     * @throws DSMException
     */
    DSMElement findFirstChild(GOMElementType[] codes) throws DSMException;
}
