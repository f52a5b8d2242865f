/*
 * Implements the getAttrNumberValue template function, which reads an element's attribute and
 * converts it with ArrayUtil.toNumber. A single instance is registered for the name-only and
 * element-plus-name signatures. bind folds a constant name into a NumberValueNode so the name is
 * trimmed only once. A non-constant name keeps this query, whose evaluate resolves the element and
 * the name per call. In both paths a null element gives ArrayUtil.ZERO_NUMBER.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

/**
 * Function <code>getAttrNumberValue</code> retrieves the number value of current attribute.
 * <p>
 * <b>Syntax:</b> <code>getAttrNumberValue(<i>attr-name</i>)</code>
 * <br><code>getAttrNumberValue(<i>element</i>, <i>attr-name</i>)</code>
 */

public final class GetAttrNumberValueQuery extends NumberQuery
{
    private final static String queryName = "getAttrNumberValue";

    /**
     * Both overloads share fn, so evaluate relies on argumentCount, 1 or 2, to tell whether an
     * element was passed.
     */
    static public void register(FunctionRegistry registry)
    {
        GetAttrNumberValueQuery fn = new GetAttrNumberValueQuery();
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
        // The name sits last in both signatures, so index argumentCount-1 is 0 or 1.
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
            // Evaluation errors of the constant name are reported at bind time with that
            // argument's descriptor.
            throw new FlexQueryException(ex, q.getDescriptor());
        }
        // For getAttrNumberValue(el, " price ") this yields a node named "price" holding el's
        // query. The one-argument form passes null, meaning the current context node.
        return new NumberValueNode(s, argumentCount > 1 ? arguments[0] : null);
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
            // The current context node is used as is, so this branch has no null-element shortcut.
            s = (String) arguments[0].evaluate(cxt);
        }
        else // args: [element, attrName]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element gives ArrayUtil.ZERO_NUMBER, and the name is never evaluated.
            if (elem == null)
                return ArrayUtil.ZERO_NUMBER;
            s = (String) arguments[1].evaluate(cxt);
        }
        // The name is trimmed so this lookup uses the same key bind would have stored.
        return ArrayUtil.toNumber(elem.getAttributeValue(gcxt, s.trim()));
    }

    // delegation to constant node
    private static final class NumberValueNode extends DelegatingQuery
    {
        private FlexQuery  elementQuery;

        /**
         * attrName is already trimmed by bind. elementQuery is null for the one-argument form.
         */
        NumberValueNode(String attrName, FlexQuery elementQuery)
        {
            super(attrName);
            this.elementQuery = elementQuery;
        }

        public Class getResultType()
        {
            // NUMBER_TYPE keeps the bound node's declared type equal to that of the function it
            // stands for.
            return QueryTypes.NUMBER_TYPE;
        }

        public Object evaluate(ExecutionContext cxt) throws SyreNixException
        {
            QueryContext gcxt = (QueryContext) cxt.getContext();
            ElementNode      node;
            if (elementQuery != null)
            {
                node = (ElementNode) elementQuery.evaluate(cxt);
                // A null element gives ArrayUtil.ZERO_NUMBER, as in the generic form.
                if (node == null)
                    return ArrayUtil.ZERO_NUMBER;
            }
            else
                node = gcxt.currentContextNode();
            // getValue is inherited from DelegatingQuery and uses the constructor's name. Its
            // result gets the same toNumber conversion as the general path.
            return ArrayUtil.toNumber(getValue(node, gcxt));
        }
    }
}
