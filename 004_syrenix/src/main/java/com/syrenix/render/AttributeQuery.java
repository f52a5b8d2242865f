package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.ui.ArrayUtil;

/**
 * This class represents compiled attribute queries.
 */
public final class AttributeQuery implements ExpressionEvaluator {
    private String attrName;

    private com.syrenix.api.dsm.DSMElementAttribute attrPath;

    private boolean multiValued;

    public AttributeQuery(String name, com.syrenix.api.dsm.DSMElementAttribute path) {
        this.attrName = name;

        this.attrPath = path;
        // isMultiple of the definition marks the attribute multi-valued, which selects the matching
        // path.
        multiValued = path.isMultiple();
    }

    /**
     * Without attribute info the query is always treated as single-valued.
     */
    public AttributeQuery(String name) {
        this.attrName = name;
        this.attrPath = null;
        multiValued = false;
    }

    /**
     * False when the element lacks the attribute. A null value matches a null attribute value, or
     * a null element of a multi-valued one. A null values array never matches.
     */
    public boolean containsValue(ElementNode that, QueryContext c, Object value)
        throws DSMException {
        DSMElement e = that.element;
        if (e.hasAttr(attrName, attrPath)) {
            if (!multiValued) {
                Object v = e.getAttrValue(attrName, attrPath);
                return (v != null) ? v.equals(value) : (value == null);
            }

            Object[] values = e.getAttrValues(attrName, attrPath);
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

    public Object getValue(ElementNode that, QueryContext env)
        throws DSMException {
        return that.element.getAttrValue(attrName, attrPath);
    }

    public Object[] getValues(ElementNode that, QueryContext env)
        throws DSMException {
        // Never returns null. An absent value list yields an empty array.
        Object[] vals = that.element.getAttrValues(attrName, attrPath);
        return (vals != null) ? vals : ArrayUtil.EMPTY_ARRAY;
    }

    public Object getRawValue(ElementNode that, QueryContext env)
        throws DSMException {
        return that.element.getAttrObject(attrName, attrPath);
    }

    public Object setValue(ElementNode that, Object value)
        throws DSMException {
        return that.element.setAttrValue(attrName, attrPath, value);
    }
}
