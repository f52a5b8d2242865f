package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Function <code>hasAttr</code> checks if the element contains the attribute.
 * <p>
 * <b>Syntax:</b> <code>hasAttr(<i>attr-name</i>)</code><br>
 * <code>hasAttr(<i>element</i>, <i>attr-name</i>)</code>
 * <p>
 * The optional <code>element</code> parameter specifies the GOM element to be tested.
 * By default, current element is assumed.
 * <p>
 * Returns <code>true</code> if the element has the attribute, otherwise <code>false</code>.
 */
public final class HasAttrQuery extends BooleanFunctionBase
{
    private final static String queryName = "hasAttr";

    /**
     * The one instance is registered for both signatures. With no prepare, the name is evaluated
     * and trimmed each call.
     */
    static public void register(FunctionRegistry registry)
    {
        HasAttrQuery fn = new HasAttrQuery();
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

    // evaluate

    public Object evaluate(ExecutionContext cxt) throws SyreNixException
    {
        ElementNode  elem;
        String       s;
        if (argumentCount == 1) // args: [attrName]
        {
            elem = ( (QueryContext) cxt.getContext()).currentContextNode();
            s = (String) arguments[0].evaluate(cxt);
        }
        else // args: [element, attrName]
        {
            elem = (ElementNode) arguments[0].evaluate(cxt);
            // A null element gives FALSE, and the name is never evaluated.
            if (elem == null)
                return Boolean.FALSE;
            s = (String) arguments[1].evaluate(cxt);
        }
        // The name is trimmed, so " x " tests attribute "x".
        return elem.hasAttribute(s.trim()) ? Boolean.TRUE : Boolean.FALSE;
    }

}
