/*
 * Implements the getAttrFullValue template function, which returns an element's attribute through
 * getAttributeFullValue, with no type conversion. One instance is registered for two signatures:
 * name only, or element plus name. If the name argument is constant, bind folds it into a
 * FullValueNode carrying the trimmed name. Otherwise evaluate looks up both the element and the
 * name on each call.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Function <code>getAttrFullValue</code> retrieves the full value of the attribute.
 * <p>
 * <b>Syntax:</b> <code>getAttrFullValue(<i>attr-name</i>)</code>
 * <br><code>getAttrFullValue(<i>element</i>, <i>attr-name</i>)</code>
 * <p>
 */
public final class GetAttrFullValueQuery extends FunctionBase
{
    private final static String queryName = "getAttrFullValue";

    /**
     * The same fn serves both overloads, so evaluate branches on argumentCount to know whether an
     * element argument was given.
     */
    static public void register(FunctionRegistry registry)
    {
        GetAttrFullValueQuery fn = new GetAttrFullValueQuery();
        registry.defineMethodWithDefault(fn, queryName, TemplateConstants.GOM_CONTEXT_TYPES, new Class[]
        {
            STRING_TYPE
        },
                   new String[]
        {
            "attrName"
        });
        registry.defineMethodWithDefault(fn, queryName, TemplateConstants.GOM_CONTEXT_TYPES, new Class[]
        {
            GOMElement.CLASS, STRING_TYPE
        },
                   new String[]
        {
            "element", "attrName"
        });
    }

    public FlexQuery bind(ExecutionContext cxt) throws FlexQueryException
    {
        // The name is the last argument in both signatures, so this index picks it whether one or
        // two arguments were passed.
        FlexQuery q = arguments[argumentCount-1];
        if (!q.isConstant())
            return this;
        String s;
        try
        {
            s = ((String) q.evaluate(cxt)).trim();
        }
        catch (SyreNixException ex)
        {
            // A failure while evaluating the constant name is rethrown as a FlexQueryException
            // tied to that argument's descriptor.
            throw new FlexQueryException(ex, q.getDescriptor());
        }
        // The element query is kept only for the two-argument form. A null elementQuery later
        // means the current context node.
        return new FullValueNode(s, argumentCount > 1 ? arguments[0] : null);
    }

    // evaluate

    public Object evaluate(ExecutionContext cxt) throws SyreNixException
    {
        QueryContext gcxt = (QueryContext) cxt.getContext();
        ElementNode      elem;
        String           s;
        if (argumentCount == 1) // args: [attrName]
        {
            elem = gcxt.currentContextNode();
            s = (String) arguments[0].evaluate(cxt);
        }
        else // args: [element, attrName]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element returns null before the name is evaluated.
            if (elem == null)
                return null;
            s = (String) arguments[1].evaluate(cxt);
        }
        // The name is trimmed, so " size " and "size" read the same attribute, matching what bind
        // stores.
        return elem.getAttributeFullValue(gcxt, s.trim());
    }

    // delegation to constant node
    private static final class FullValueNode extends DelegatingQuery
    {
        private FlexQuery  elementQuery;

        /**
         * attrName is already trimmed by bind, and elementQuery may be null for the one-argument
         * form.
         */
        FullValueNode(String attrName, FlexQuery elementQuery)
        {
            super(attrName);
            this.elementQuery = elementQuery;
        }

        public Object evaluate(ExecutionContext cxt) throws SyreNixException
        {
            QueryContext gcxt = (QueryContext) cxt.getContext();
            ElementNode      node;
            if (elementQuery != null)
            {
                node = (ElementNode) elementQuery.evaluate(cxt);
                // Like the general path, a null element gives null.
                if (node == null)
                    return null;
            }
            else
                node = gcxt.currentContextNode();
            // getRawValue is inherited from DelegatingQuery, which was given the trimmed name.
            return getRawValue(node, gcxt);
        }
    }
}
