/*
 * Implements the getAttrValues template function, which returns the list of values of an element's
 * attribute through getAttributeValues. The constructor declares an object-array result, and
 * register installs one instance for two signatures: name only, or element plus name. When the
 * name argument is constant, bind trims it and returns an AttrValuesNode. Otherwise evaluate
 * resolves the element and the name each time. A null element yields null in both paths.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.DelegatingQuery;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Function <code>getAttrValues(attr-name)</code> retrieves the list of the attribute values.
 * <p>
 * Optional <code>element</code> parameter specifies the GOM element to query.
 * By default, current element is assumed.
 * <p>
 * <b>Syntax:</b> <code>getAttrValues(<i>attr-name</i>)</code>
 * <br><code>getAttrValues(<i>element</i>, <i>attr-name</i>)</code>
 */
public final class GetAttrValuesQuery extends FunctionBase
{
    private final static String queryName = "getAttrValues";

    /**
     * Passing OBJECT_ARRAY_TYPE to the base class gives this function the same result type that
     * AttrValuesNode reports.
     */
    public GetAttrValuesQuery()
    {
        super(OBJECT_ARRAY_TYPE);
    }

    static public void register(FunctionRegistry registry)
    {
        // The shared instance serves both overloads, and argumentCount tells them apart during
        // evaluation.
        GetAttrValuesQuery fn = new GetAttrValuesQuery();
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
        // In both signatures the name is the final argument, so this picks index 0 or 1 as needed.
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
            // A failure evaluating the constant name is reported at bind time, wrapped with that
            // argument's descriptor.
            throw new FlexQueryException(ex, q.getDescriptor());
        }
        // For getAttrValues(el, " tags ") the node gets "tags" and el's query. The single-argument
        // form passes null, so the node uses the current context node.
        return new AttrValuesNode(s, argumentCount > 1 ? arguments[0] : null);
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
            // A null element returns null without evaluating the name.
            if (elem == null)
                return null;
            s = (String) arguments[1].evaluate(cxt);
        }
        // Trimming matches the trimmed name bind gives the node, so both paths query the same
        // attribute.
        return elem.getAttributeValues(gcxt, s.trim());
    }

    // delegation to constant node
    private static final class AttrValuesNode extends DelegatingQuery implements FlexQuery
    {
        private FlexQuery  elementQuery;

        /**
         * attrName is trimmed by bind. A null elementQuery stands for the one-argument form.
         */
        AttrValuesNode(String attrName, FlexQuery elementQuery)
        {
            super(attrName);
            this.elementQuery = elementQuery;
        }

        public Class getResultType()
        {
            // OBJECT_ARRAY_TYPE matches the result type passed to the base class by
            // GetAttrValuesQuery's constructor.
            return QueryTypes.OBJECT_ARRAY_TYPE;
        }

        public Object evaluate(ExecutionContext cxt) throws SyreNixException
        {
            QueryContext gcxt = (QueryContext) cxt.getContext();
            ElementNode      node;
            if (elementQuery != null)
            {
                node = (ElementNode) elementQuery.evaluate(cxt);
                if (node == null)
                    return null;
            }
            else
                node = gcxt.currentContextNode();
            // getValues is inherited from DelegatingQuery and uses the name handed to its
            // constructor.
            return getValues(node, gcxt);
        }
    }
}
