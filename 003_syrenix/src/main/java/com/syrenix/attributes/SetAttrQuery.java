/*
 * Implements the setAttr template function, which stores a value under an attribute name on an
 * element. register installs one instance for a name-plus-value signature and an
 * element-plus-name-plus-value signature. A constant name makes bind trim it once and return a
 * SetAttrNode that only evaluates the element and value queries. Otherwise evaluate resolves the
 * element, the name and the value on each call. A null element yields null and nothing is
 * evaluated after it.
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
 * Function <code>setAttr</code> sets the attribute value.
 * <p>
 * <b>Syntax:</b>
 * <br><code>setAttr(<i>attr-name</i>, <i>value</i>)</code>
 * <br><code>setAttr(<i>element</i>, <i>attr-name</i>, <i>value</i>)</code>
 * <p>
 * Optional <code>element</code> parameter specifies the GOM element within which attribute will be
 * bound.
 * By default, current element is assumed.
 */

public final class SetAttrQuery extends FunctionBase
{
    private final static String queryName = "setAttr";

    static public void register(FunctionRegistry registry)
    {
        // Both overloads share fn, so argumentCount, 2 or 3, tells evaluate whether the first
        // argument is an element.
        SetAttrQuery fn = new SetAttrQuery();
        registry.defineMethodWithDefault(fn, queryName, TemplateConstants.GOM_CONTEXT_TYPES, new Class[]
        {
            STRING_TYPE, OBJECT_TYPE
        },
                   new String[]
        {
            "attrName", "value"
        });
        registry.defineMethodWithDefault(fn, queryName, TemplateConstants.GOM_CONTEXT_TYPES, new Class[]
        {
            GOMElement.CLASS, STRING_TYPE, OBJECT_TYPE
        },
                   new String[]
        {
            "element", "attrName", "value"
        });
    }

    public FlexQuery bind(ExecutionContext cxt) throws FlexQueryException
    {
        // The name is second from last in both forms, index 0 for setAttr(name, value) and index 1
        // for setAttr(el, name, value).
        FlexQuery q = arguments[argumentCount-2];
        if (!q.isConstant())
            return this;
        String s;
        try
        {
            s = ((String) q.evaluate(cxt)).trim();
        }
        catch (SyreNixException ex)
        {
            // Errors from evaluating the constant name are reported at bind time, wrapped with
            // that argument's descriptor.
            throw new FlexQueryException(ex, q.getDescriptor());
        }
        // Only the three-argument form carries an element query. null makes the node use the
        // current context node.
        FlexQuery elementQuery = (argumentCount > 2 ? arguments[0] : null);
        // The value stays a query, always the last argument, so it is evaluated fresh on each call
        // even after binding.
        FlexQuery valueQuery = arguments[argumentCount-1];
        return new SetAttrNode(s, elementQuery, valueQuery);
    }

    // evaluate

    public Object evaluate(ExecutionContext cxt) throws SyreNixException
    {
        ElementNode      elem;
        String           attr;
        Object           value;
        if (argumentCount == 2) // args: [attrName, value]
        {
            elem = ( (QueryContext) cxt.getContext()).currentContextNode();
            attr = (String) arguments[0].evaluate(cxt);
            // The name is evaluated before the value, fixing the order of their side effects.
            value = arguments[1].evaluate(cxt);
        }
        else // args: [element, attrName, value]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element returns null, and neither the name nor the value is evaluated.
            if (elem == null)
                return null;
            attr = (String) arguments[1].evaluate(cxt);
            value = arguments[2].evaluate(cxt);
        }
        // The result is whatever getAttributeValueWith returns, under the trimmed name.
        return elem.getAttributeValueWith(attr.trim(), value);
    }

    // delegation to constant node
    private static final class SetAttrNode extends DelegatingQuery
    {
        private FlexQuery  elementQuery;
        private FlexQuery  valueQuery;

        /**
         * attrName is trimmed by bind. elementQuery is null for the two-argument form, and
         * valueQuery is always set.
         */
        SetAttrNode(String attrName, FlexQuery elementQuery, FlexQuery valueQuery)
        {
            super(attrName);
            this.elementQuery = elementQuery;
            this.valueQuery = valueQuery;
        }

        public Object evaluate(ExecutionContext cxt) throws SyreNixException
        {
            ElementNode      node;
            if (elementQuery != null)
            {
                node = (ElementNode) elementQuery.evaluate(cxt);
                // A null element returns null before the value query runs, matching the general
                // path.
                if (node == null)
                    return null;
            }
            else
                node = ( (QueryContext) cxt.getContext()).currentContextNode();
            // setValue is inherited from DelegatingQuery and applies the value to the attribute
            // named in the constructor. The context is fetched only when no element query exists.
            return setValue(node, valueQuery.evaluate(cxt));
        }
    }

}
