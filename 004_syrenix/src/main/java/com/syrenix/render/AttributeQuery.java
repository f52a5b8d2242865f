package com.syrenix.render;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;

/**
 * The evaluator of an attribute that is not calculated: its values are read from, and written to,
 * the DSM element itself, by the attribute's name and its DSM definition.
 */
public final class AttributeQuery implements ExpressionEvaluator
{
    private String name;
    private DSMElementAttribute attrDef;

    public AttributeQuery(String name, DSMElementAttribute attrDef)
    {
        this.name = name;
        this.attrDef = attrDef;
    }

    /**
     * False when the element lacks the attribute. A null value matches a null attribute value.
     */
    public boolean containsValue(ElementNode node, QueryContext context, Object value)
        throws GeneratorException, DSMException
    {
        DSMElement element = node.element;
        if (!element.hasAttr(name, attrDef))
            return false;
        Object v = element.getAttrValue(name, attrDef);
        return (v != null) ? v.equals(value) : (value == null);
    }

    public Object getValue(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        return node.element.getAttrValue(name, attrDef);
    }

    /**
     * Never returns null; a missing attribute gives the shared empty array.
     */
    public Object[] getValues(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        Object[] values = node.element.getAttrValues(name, attrDef);
        return (values != null) ? values : ArrayUtil.EMPTY_ARRAY;
    }

    public Object getRawValue(ElementNode node, QueryContext context)
        throws GeneratorException, DSMException
    {
        return node.element.getAttrObject(name, attrDef);
    }

    public Object setValue(ElementNode node, Object value)
        throws GeneratorException, DSMException
    {
        return node.element.setAttrValue(name, attrDef, value);
    }
}
