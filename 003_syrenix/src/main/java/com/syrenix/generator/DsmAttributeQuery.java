package com.syrenix.generator;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ArrayUtil;

/**
 * This class represents compiled attribute queries.
 */
public final class DsmAttributeQuery implements CalcValue {
    private String attrName;

    private com.syrenix.api.dsm.DSMAttributeInfo attrPath;

    private boolean multiValued;

    public DsmAttributeQuery(String name, com.syrenix.api.dsm.DSMAttributeInfo path) {
        this.attrName = name;

        this.attrPath = path;
        // Bit 1 of the info flags marks the attribute multi-valued, which selects the matching
        // path.
        multiValued = (path.getFlags() & 1) != 0;
    }

    /**
     * Without attribute info the query is always treated as single-valued.
     */
    public DsmAttributeQuery(String name) {
        this.attrName = name;
        this.attrPath = null;
        multiValued = false;
    }

    /**
     * False when the element lacks the attribute. A null value matches a null attribute value, or
     * a null element of a multi-valued one. A null values array never matches.
     */
    public boolean matchesValue(ElementNode that, GeneratorContext c, Object value)
        throws DSMException {
        DSMElement e = that.element;
        if (e.hasAttribute(attrName, attrPath)) {
            if (!multiValued) {
                Object v = e.getAttribute(attrName, attrPath);
                return (v != null) ? v.equals(value) : (value == null);
            }

            Object[] values = e.getAttributeValues(attrName, attrPath);
            if (values != null) {
                if (value != null) {
                    int j = values.length;
                    while (--j >= 0) {
                        if (value.equals(values[j]))
                            return true;
                    }
                } else {
                    int j = values.length;
                    while (--j >= 0) {
                        if (values[j] == null)
                            return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public Object getValue(ElementNode that, GeneratorContext env)
        throws DSMException {
        return that.element.getAttribute(attrName, attrPath);
    }

    public Object[] getValues(ElementNode that, GeneratorContext env)
        throws DSMException {
        // Never returns null. An absent value list yields an empty array.
        Object[] vals = that.element.getAttributeValues(attrName, attrPath);
        return (vals != null) ? vals : ArrayUtil.EMPTY_ARRAY;
    }

    public Object getDefaultValue(ElementNode that, GeneratorContext env)
        throws DSMException {
        return that.element.getAttributeObject(attrName, attrPath);
    }

    public Object getValueFor(ElementNode that, Object value)
        throws DSMException {
        return that.element.setAttribute(attrName, attrPath, value);
    }
}
