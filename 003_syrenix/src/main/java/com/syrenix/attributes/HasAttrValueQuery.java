/*
 * Implements the hasAttrValue template function, which tests an attribute of an element against a
 * value and answers with a Boolean. register installs one instance for a name-plus-value signature
 * and an element-plus-name-plus-value signature. When the name is constant, bind trims it once and
 * returns a HasAttrValueNode. The value argument is never folded and is evaluated on every call in
 * both paths. A null element yields Boolean.FALSE.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Function <code>hasAttrValue(attr-name, value)</code> checks if the attribute contains a value <code>value</code>.
 * <p>
 * Optional <code>element</code> parameter specifies the GOM element to query.
 * By default, current element is assumed.
 * <p>
 * <b>Syntax:</b> <code>hasAttrValue(<i>attr-name</i>, <i>value</i>)</code>
 * <br><code>hasAttrValue(<i>element</i>, <i>attr-name</i>, <i>value</i>)</code>
 * <p>
 */
public final class HasAttrValueQuery extends BooleanFunctionBase
{
    private final static String queryName = "hasAttrValue";

    static public void register(FunctionRegistry registry)
    {
        // The shared fn serves both overloads, so evaluate checks argumentCount, 2 or 3, to tell
        // whether an element was given.
        HasAttrValueQuery fn = new HasAttrValueQuery();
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
        // The name is second from last in both signatures: index 0 for hasAttrValue(name, value)
        // and index 1 for hasAttrValue(el, name, value).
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
            // A failure evaluating the constant name is raised at bind time with that argument's
            // descriptor.
            throw new FlexQueryException(ex, q.getDescriptor());
        }
        // The element query exists only with three arguments. null tells the node to use the
        // current context node.
        FlexQuery elementQuery = (argumentCount > 2 ? arguments[0] : null);
        // The value is always the last argument and stays a query, so a varying value still works
        // after the name is folded.
        FlexQuery valueQuery = arguments[argumentCount-1];
        return new HasAttrValueNode(s, elementQuery, valueQuery);
    }

    // evaluate

    public Object evaluate(ExecutionContext cxt) throws SyreNixException
    {
        QueryContext gcxt = (QueryContext) cxt.getContext();
        ElementNode      elem;
        String           attr;
        Object           value;
        if (argumentCount == 2) // args: [attrName, value]
        {
            elem = gcxt.currentContextNode();
            attr = (String) arguments[0].evaluate(cxt);
            // The name is evaluated before the value, so any side effects of those arguments
            // happen in that order.
            value = arguments[1].evaluate(cxt);
        }
        else // args: [element, attrName, value]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element returns FALSE, and neither the name nor the value is evaluated.
            if (elem == null)
                return Boolean.FALSE;
            attr = (String) arguments[1].evaluate(cxt);
            value = arguments[2].evaluate(cxt);
        }
        return elem.setAttribute(gcxt, attr.trim(), value) ? Boolean.TRUE : Boolean.FALSE;
    }

    // delegation to constant node
    private static final class HasAttrValueNode extends DelegatingQuery implements FlexQuery
    {
        private FlexQuery  elementQuery;
        private FlexQuery  valueQuery;

        /**
         * attrName is already trimmed by bind. elementQuery is null in the two-argument form, and
         * valueQuery is never null.
         */
        HasAttrValueNode(String attrName, FlexQuery elementQuery, FlexQuery valueQuery)
        {
            super(attrName);
            this.elementQuery = elementQuery;
            this.valueQuery = valueQuery;
        }

        public Class getResultType()
        {
            // BOOLEAN_TYPE matches the Boolean results returned by both evaluate paths.
            return QueryTypes.BOOLEAN_TYPE;
        }

        public Object evaluate(ExecutionContext cxt) throws SyreNixException
        {
            QueryContext gcxt = (QueryContext) cxt.getContext();
            ElementNode      node;
            if (elementQuery != null)
            {
                node = (ElementNode) elementQuery.evaluate(cxt);
                // As in the general path, a null element gives FALSE and the value query is
                // skipped.
                if (node == null)
                    return Boolean.FALSE;
            }
            else
                node = gcxt.currentContextNode();
            // containsValue is inherited from DelegatingQuery and gets the freshly evaluated value.
            return containsValue(node, gcxt, valueQuery.evaluate(cxt)) ? Boolean.TRUE : Boolean.FALSE;
        }
    }
}
