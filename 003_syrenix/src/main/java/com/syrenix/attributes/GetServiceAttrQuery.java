/*
 * Implements the getServiceAttr template function, which returns a named property of an element
 * through getProperty. Unlike the attribute functions, bind never replaces this query. When the
 * name is constant it caches the trimmed name and its hash in fields and returns this. evaluate
 * reads those fields when attrName is set and otherwise evaluates and trims the name argument on
 * each call. One instance is registered for the name-only and element-plus-name signatures.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Flex query to extract service attribute from the current element.
 * <b>Syntax:</b>
 *<ul><li><code><b>getServiceAttr(</b><i>attribute-name</i><b>)</b></code></li>
 *        <li><code><b>getServiceAttr(</b><i>element</i><b>, </b><i>attribute-name</i><b>)</b></code></li>
 *    </ul>
 *<b>Returns:</b> the value of the service attribute, or <code>null</code> if the specified element is <code>null</code>.
 */

public final class GetServiceAttrQuery extends FunctionBase
{
    private final static String queryName = "getServiceAttr";

    static public void register(FunctionRegistry registry)
    {
        // Both overloads share fn, so evaluate uses argumentCount, 1 or 2, to decide where the
        // element comes from.
        GetServiceAttrQuery fn = new GetServiceAttrQuery();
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
        // The name is the last argument in both forms, index 0 or 1.
        FlexQuery q = arguments[argumentCount-1];
        if (q.isConstant())
            try
            {
                String s = (String) q.evaluate(cxt);
                // Trimming here means a constant such as " owner " is stored as "owner", the same
                // form the non-constant branch computes.
                attrName = s.trim();
                attrHash = attrName.hashCode();
            }
            catch (SyreNixException ex)
            {
                // Errors from the constant name are raised during bind, carrying that argument's
                // descriptor.
                throw new FlexQueryException(ex, q.getDescriptor());
            }
        return this;
    }

    /**
     * Stays null unless bind saw a constant name. evaluate takes a non-null value as the ready,
     * trimmed name.
     */
    private String attrName = null;
    /**
     * Set together with attrName in bind, as attrName.hashCode().
     */
    private int    attrHash;

    // evaluate

    public Object evaluate(ExecutionContext cxt) throws SyreNixException
    {
        ElementNode  elem;
        String       s;
        int          h;
        if (argumentCount == 1) // args: [attrName]
        {
            elem = ( (QueryContext) cxt.getContext()).currentContextNode();
            if (attrName != null) // constant
            {
                s = attrName;
                h = attrHash;
            }
            else
            {
                s = ((String) arguments[0].evaluate(cxt)).trim();
                h = s.hashCode();
            }
        }
        else // args: [element, attrName]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element returns null before the name is looked at.
            if (elem == null)
                return null;
            // The cached name is used only when bind stored one. Otherwise the argument is
            // evaluated and trimmed on this call.
            if (attrName != null) // constant
            {
                s = attrName;
                h = attrHash;
            }
            else
            {
                s = ((String) arguments[1].evaluate(cxt)).trim();
                h = s.hashCode();
            }
        }
        // getProperty gets the name; the hash is not passed on.
        return elem.getProperty(s);
    }

}
