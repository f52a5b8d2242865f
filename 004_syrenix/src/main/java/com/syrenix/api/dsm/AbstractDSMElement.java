/*
 * Default DSMElement behaviour that a concrete element overrides piece by piece. It stores the
 * owning DSM, an optional explicit name and an element type. Tree and value queries answer with
 * null, zero or an empty enumeration, while setValue and removeAttr always throw DSMException.
 * Every attribute accessor goes through getAttr, so a subclass that overrides only getAttr also
 * gets working getAttrValue, getAttrValues, getAttrObject and setAttrValue.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;

/**
 * Base implementation of DSMElement with default behaviour.
 *
 */

public abstract class AbstractDSMElement implements DSMElement {

    /**
     * The model this element belongs to. It is null when the no-argument constructor is used or
     * after reset.
     */
    protected DSM dsm;
    /**
     * An explicit name; when it is set, it takes precedence over the type's identifier in
     * getElementName.
     */
    protected String elementName = null;
    protected DSMElementType elementType = null;


    /**
     * Leaves dsm, elementName and elementType all null.
     */
    public AbstractDSMElement() {
    }

    public AbstractDSMElement(DSM dsm) {
        this.dsm = dsm;
    }

    /**
     * Constructor.
     *
     * @param dsm  the DSM context.
     * @param elementName the element name.
     */
    public AbstractDSMElement(DSM dsm, String elementName) {
        this.dsm = dsm;
        this.elementName = elementName;
    }

    //----------------------------------
    // DSMElement implementation

    /**
     * Resets this element to default state.
     */
    public void reset() {
        // Clears all three fields so the instance can be reused. Afterwards getDSM returns null
        // and getElementName returns StringUtils.EMPTY.
        dsm = null;
        elementType = null;
        elementName = null;
    }

    public Object getRawValue() {
        return null;
    }

    /**
     * Gets DSM to which this element belongs.
     */
    public DSM getDSM() {
        return dsm;
    }

    /**
     * The name is resolved in order. For example, elementName "item" gives "item". A null name
     * with a type whose identifier is "Row" gives "Row". With both null, the result is
     * StringUtils.EMPTY, never null.
     */
    public String getElementName() {
        if (this.elementName != null) {
            return this.elementName;
        }
        return elementType != null ? elementType.getIdentifier() : StringUtils.EMPTY;
    }

    public void setElementType(DSMElementType type) {
        elementType = type;
    }

    public DSMElementType getElementType() {
        return elementType;
    }

    public String getTextValue() {
        return null;
    }

    public Object getValue() throws DSMException {
        return null;
    }

    public Object[] getValues() throws DSMException {
        return null;
    }

    public Object getObjectValue() throws DSMException {
        return null;
    }

    /**
     * Always throws. The message names the type's display name, falling back to getElementName
     * when no type is set. For example, with no type and name "price", %1% is filled with "price".
     */
    public Object setValue(Object newValue) throws DSMException {
        throw new DSMException(StringUtils.format("The element of '%1%' type cannot have a value.",
                getElementType() != null ? getElementType().getDisplayName() : getElementName()));
    }

    /**
     * Gets the attribute that matches the given attribute name and
     * definition; returns <code>null</code> by default.
     */
    public DSMAttr getAttr(String attrName, DSMElementAttribute attrDef) throws DSMException {
        // Because this returns null, all four attribute accessors below also return null unless a
        // subclass overrides it.
        return null;
    }

    public boolean hasAttr(String attrName, DSMElementAttribute attrDef) {
        return false;
    }

    /**
     * Always throws rather than returning false, and names both the attribute and the type or
     * element name in the message.
     */
    public boolean removeAttr(String attrName, DSMElementAttribute attrDef)
            throws DSMException {
        throw new DSMException(StringUtils.format("Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!",
                attrName, getElementType() != null ? getElementType().getDisplayName() : getElementName()));
    }

    public Enumeration getAttrNames() {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * Gets the value of the given attribute of the element.
     */
    public Object getAttrValue(String attrName, DSMElementAttribute attrDef)
            throws DSMException {
        DSMAttr dsm_attr = getAttr(attrName, attrDef);
        // A missing attribute gives null rather than an exception. Only DSMException raised inside
        // getAttr or getValue propagates.
        return dsm_attr != null ? dsm_attr.getValue() : null;
    }

    /**
     * Gets values of the given attribute of the element.
     */
    public Object[] getAttrValues(String attrName, DSMElementAttribute attrDef)
            throws DSMException {
        DSMAttr dsm_attr = getAttr(attrName, attrDef);
        return dsm_attr != null ? dsm_attr.getValues() : null;
    }

    /**
     * Gets value object of the given attribute of the element.
     */
    public Object getAttrObject(String attrName, DSMElementAttribute attrDef)
            throws DSMException {
        DSMAttr dsm_attr = getAttr(attrName, attrDef);
        // Gives a single object, or an array when the attribute holds several values, as decided
        // by the attribute's getValueOrValues.
        return dsm_attr != null ? dsm_attr.getValueOrValues() : null;
    }

    /**
     * Sets new value for the given attribute of the element.
     */
    public Object setAttrValue(String attrName, DSMElementAttribute attrDef, Object value)
            throws DSMException {
        DSMAttr dsm_attr = getAttr(attrName, attrDef);
        // Returns the attribute's previous value. When getAttr finds nothing, no value is stored
        // anywhere and null is returned.
        return dsm_attr != null ? dsm_attr.replaceValue(value) : null;
    }

    public Enumeration findElements(Object[] args, GOMElementType code) throws DSMException {
        // Returns an empty enumeration rather than null, so callers can iterate without a null
        // check. The child queries below follow the same rule.
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildren() throws DSMException {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenByType(GOMElementType code) throws DSMException {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenByTypes(GOMElementType[] codes) throws DSMException {
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    /**
     * These zero counts agree with the empty child enumerations above.
     */
    public int getChildCount() throws DSMException {
        return 0;
    }

    public int countByType(GOMElementType code) throws DSMException {
        return 0;
    }

    public int countByTypes(GOMElementType[] codes) throws DSMException {
        return 0;
    }

    public DSMElement getParent() {
        return null;
    }

    public DSMElement getChildByType(GOMElementType code) {
        return null;
    }

    public DSMElement findFirstChild(GOMElementType[] codes) {
        return null;
    }
}
