/*
 * Attribute of a generated element that combines an optional template attribute definition, which
 * may carry a formula, with an optional data-source attribute. Values come from evaluating the
 * formula against the owning element when there is one, and otherwise from the data-source
 * attribute. Instances are pooled: obtain takes one from GenerationState.nodePool or allocates it,
 * and recycle clears its fields and pushes it back, so a recycled instance must not be used again.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.elements.Attribute;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class ElementAttribute implements GOMAttribute {
    
    private GOMElementImpl element;

    Attribute expression;

    DSMAttr dsmAttr;

    private ElementAttribute() {
    }

    /**
     * A null from the pool means none was available, so a fresh instance is made; all three fields
     * are overwritten either way.
     */
    static ElementAttribute obtain(GOMElementImpl element, Attribute expression, DSMAttr dsmAttr) {
        ElementAttribute attr = (ElementAttribute)GenerationState.nodePool.pop();
        if (attr == null)
            attr = new ElementAttribute();

        attr.element = element;
        attr.expression = expression;
        attr.dsmAttr = dsmAttr;

        return attr;
    }

    void recycle() {
        // The data-source attribute is reset before the references are dropped, so the pooled
        // object keeps nothing from its last use.
        if (dsmAttr != null)
            dsmAttr.reset();

        element = null;
        expression = null;
        dsmAttr = null;
        GenerationState.nodePool.push(this);
    }
    
    public DSMAttr getDSMAttr() {
        return dsmAttr;
    }

    public boolean isMissingDsm() {
        return dsmAttr == null;
    }
    
    public boolean isPlain() {
        return expression == null;
    }

    public String getName() {
        // An attribute with no data-source side has an empty name, which also makes all such
        // attributes equal under equals.
        return dsmAttr != null ? dsmAttr.getName() : StringUtils.EMPTY;
    }

    public String getDisplayName() {
        return expression != null ? expression.getDisplayName() : getName();
    }

    /**
     * With no template definition these getters fall back to fixed defaults: value type 2, no
     * physical type, mode 0 and multi-valued true.
     */
    public int getValueType() {
        return expression != null ? expression.getValueType() : 2;
    }

    public String getPhysicalType() {
        return expression != null ? expression.getPhysicalType() : null;
    }

    public int getValueMode() {
        return expression != null ? expression.getFlags() : 0;
    }

    public boolean isMultiValued() {
        return expression != null ? expression.isMultiValued() : true;
    }

    private Object evaluateExpression(GOMContext context) throws GeneratorException {
        Object result = null;
        try {
            // The formula runs with the owning element as its node; a query failure is rethrown as
            // GeneratorException naming the attribute and the element type's global name.
            result = ((GeneratorContextImpl)context).evaluateWithNode(expression.getQuery(), element);
        } catch (FlexQueryException ex) {
            final String detail = "at formula expression for calculated attribute '%1%' in Element Type '%2%'";
            String message = StringUtils.format(detail, expression.getAttrName(), element.getType().getGlobalName());
            throw new GeneratorException(ex, message);
        }
        return result;
    }
    
    public Object getValue(GOMContext context) throws GeneratorException, DSMException {
        Object result = null;
        if (expression != null && expression.hasFormula())
            result = evaluateExpression(context);
        else if (dsmAttr != null)
            result = dsmAttr.getValue();

        return result;
    }

    public Object[] getValues(GOMContext context) throws GeneratorException, DSMException {
        Object[] result = null;
        // A formula yields at most one value, wrapped in a one-element array. A null formula
        // result, a missing data source or a null array all become the shared empty array, so
        // callers never get null.
        if (expression != null && expression.hasFormula()) {
            Object value = evaluateExpression(context);
            if (value != null)
                result = new Object[] { value };
        }
        else if (dsmAttr != null)
            result = dsmAttr.getValues();

        return result != null ? result : ArrayUtil.EMPTY_ARRAY;
    }

    public String getValueAsString(GOMContext context, String valueSeparator) throws GeneratorException, DSMException {
        return StringUtils.joinWithString(getValues(context), valueSeparator);
    }

    public boolean isTrue(GOMContext context) throws GeneratorException, DSMException {
        // Values are joined with no separator, so the attribute counts as true when the joined
        // text is not blank.
        return StringUtils.isNotBlank(getValueAsString(context, StringUtils.EMPTY));
    }

    public boolean isCalculated() {
        return expression != null && expression.hasFormula();
    }

    public boolean equals(Object other) {
        // Equality compares names only, so attributes of different elements that share a name are
        // equal.
        return other instanceof ElementAttribute && getName().equals(((ElementAttribute)other).getName());
    }

    public String toString() {
        return getName();
    }
}
