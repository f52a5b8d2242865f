/*
 * Supplies a calculated value for an element or attribute by evaluating a FlexQuery against the
 * given element context through QueryContext.evaluateQuery. Each public read method runs the query
 * afresh and then shapes the result according to multiValued, which comes from the element type or
 * attribute definition passed to the constructor. A FlexQueryException is wrapped in a
 * GeneratorException naming that type or attribute. Any attempt to assign a value is refused with
 * a GeneratorException.
 */
package com.syrenix.generator;

import com.syrenix.render.QueryContext;
import com.syrenix.render.ElementNode;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.dsm.Element;
import com.syrenix.dsm.Member;

/*-----------------------------------------------------------------------------*
 | Value of an element or an attribute that is calculated by a FlexQuery       |
 | formula expression.                                                         |
 *-----------------------------------------------------------------------------*/

public final class FormulaValue
            implements ValueProvider
{
    //-----------------------------------------------------------------
    private static final String elementFormulaMessage =
        "at Formula Expression for Calculated Element Value of Element Type '%1%'";
    /**
     * %1% and %2% are filled by StringUtils.format: the attribute name first, then the owner type
     * name.
     */
    private static final String attributeFormulaMessage =
        "at Formula Expression for Calculated Attribute '%1%' in Element Type '%2%'";
    //-----------------------------------------------------------------

    private FlexQuery query;
    /**
     * Only one of these two is set, depending on which constructor is used. evaluate and
     * rejectAssignment test elementType for null to choose their message.
     */
    private Element elementType = null;
    private Member attributeDef = null;
    private boolean multiValued;


    public FormulaValue (FlexQuery query, Element elementType) {

        this.query = query;
        this.elementType = elementType;
        // Whether results are arrays is fixed here at construction and is not rechecked on each
        // evaluation.
        multiValued = elementType.isMultiValued();
    }

    public FormulaValue (FlexQuery query, Member attributeDef) {

        this.query = query;
        this.attributeDef = attributeDef;
        multiValued = attributeDef.isMultiValued();
    }

    //-----------------------------------------------------------------
    private Object evaluate (ElementNode context, QueryContext out)
                                                         throws GeneratorException
    {
        // The query runs on every call; no result is kept between calls.
        try {
            return out.evaluateQuery(query, context);
        }
        catch (FlexQueryException e) {

            String message;
            // The message names the element type when this value belongs to an element; otherwise
            // it names the attribute and its owner type.
            if (elementType != null) {
                message = StringUtils.format(
                            elementFormulaMessage,
                            elementType.getName());
            }
            else {
                message = StringUtils.format(
                            attributeFormulaMessage,
                            attributeDef.getAttributeName(), attributeDef.getOwner().getName());
            }
            throw new GeneratorException(e, message);
        }
    }
    //-----------------------------------------------------------------

    public boolean matchesValue (ElementNode context, QueryContext out, Object value)
                                                                  throws GeneratorException
    {
        boolean result = false;
        Object calculated = evaluate(context, out);

        // For multi-valued definitions, the value matches if any array entry equals it, and a null
        // value matches a null entry. A non-array result, including null, gives false. Example:
        // with result {"a", "b"}, value "b" gives true and value null gives false.
        if (multiValued) {

            if (calculated instanceof Object[]) {

                Object[] values = (Object[])calculated;
                if (value != null) {
                    for (int x = values.length; --x >= 0; )   if (value.equals(values[x])) {
                        result = true;
                        break;
                    }
                }
                else {
                    for (int x = values.length; --x >= 0; )   if (values[x] == null) {
                        result = true;
                        break;
                    }
                }
            }
        }
        else {
            // Single-valued results are compared with equals, and a null result matches only a
            // null value.
            result = calculated != null ? calculated.equals(value) : value == null;
        }

        return result;
    }
    //-----------------------------------------------------------------

    public Object getSingleValue (ElementNode context, QueryContext out)
                                                              throws GeneratorException
    {
        Object result = evaluate(context, out);

        if (multiValued && result != null) {

            // Only the first entry is kept, and an empty array gives null; for {"x", "y"} the
            // result is "x".
            Object[] values = (Object[])result;
            result = values.length > 0 ? values[0] : null;
        }
        return result;
    }
    //-----------------------------------------------------------------
    public Object[] getValues (ElementNode context, QueryContext out)
                                                        throws GeneratorException
    {
        Object result = evaluate(context, out);
        // A null result becomes the shared empty array, a single value is wrapped in a one-element
        // array, and a multi-valued result is returned as the array itself.
        return result != null ?
            multiValued ? (Object[])result : new Object[] {result}
            : ArrayUtil.EMPTY_ARRAY;
    }
    //-----------------------------------------------------------------
    public Object getRawValue (ElementNode context, QueryContext out)
                                                    throws GeneratorException
    {
        // Nothing is unwrapped here: multi-valued results come back as arrays.
        return evaluate(context, out);
    }
    //-----------------------------------------------------------------

    public Object rejectAssignment (ElementNode context, Object value)
                                                        throws GeneratorException
    {
        // This method never returns normally; every path ends in the throw.
        String message;
        if (elementType != null) {
            message = StringUtils.format(
                        "The value of element of '%1%' type is dynamically calculated and cannot be assigned.",
                        elementType.getName());
        }
        else {
            // The attribute message puts the owner's global name before the attribute, so
            // attribute id of owner Book reads Book/@id.
            message = StringUtils.format(
                        "The value of attribute '%2%/@%1%' is dynamically calculated and cannot be assigned.",
                        attributeDef.getAttributeName(), attributeDef.getOwner().getGlobalName());
        }
        throw new GeneratorException(message);
    }
    //-----------------------------------------------------------------
}
