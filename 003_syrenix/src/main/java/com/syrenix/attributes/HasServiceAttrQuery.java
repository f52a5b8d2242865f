/*
 * Implements the hasServiceAttr template function, which reports through hasProperty whether an
 * element carries a named property. bind keeps this query in place. When the name is constant it
 * stores the trimmed name and its hash in fields, and evaluate reuses them instead of evaluating
 * the argument. A single instance is registered for the name-only and element-plus-name
 * signatures.
 */
package com.syrenix.attributes;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

/**
 * Flex query to check existence of service attribute in the current element.
 * <b>Syntax:</b>
 *<ul><li><code><b>hasServiceAttr(</b><i>attribute-name</i><b>)</b></code></li>
 *        <li><code><b>hasServiceAttr(</b><i>element</i><b>, </b><i>attribute-name</i><b>)</b></code></li>
 *    </ul>
 *<b>Returns:</b> <code>Boolean</code> value <code>true</code> if the current (or specified) element contains service attribute name given
 */
public final class HasServiceAttrQuery extends BooleanFunctionBase
{

    private final static String queryName = "hasServiceAttr";

    static public void register(FunctionRegistry registry)
    {
        // Both signatures share fn, so argumentCount, 1 or 2, decides whether the element is the
        // current context node or the first argument.
        HasServiceAttrQuery fn = new HasServiceAttrQuery();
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
        // The name is always the last argument, so index argumentCount-1 is 0 or 1.
        FlexQuery q = arguments[argumentCount-1];
        if (q.isConstant())
            try
            {
                String s = (String) q.evaluate(cxt);
                // A constant like " flag " is stored as "flag", the same trimmed form the per-call
                // branch produces.
                attrName = s.trim();
                attrHash = attrName.hashCode();
            }
            catch (SyreNixException ex)
            {
                // Evaluation errors of the constant name are reported at bind time with that
                // argument's descriptor.
                throw new FlexQueryException(ex, q.getDescriptor());
            }
        return this;
    }

    /**
     * Null until bind finds a constant name. evaluate uses it whenever it is non-null.
     */
    private String attrName = null;
    /**
     * Holds attrName.hashCode(), assigned in bind alongside attrName.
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
            // A null element returns null rather than Boolean.FALSE, so callers can get a null
            // result from this boolean function.
            if (elem == null)
                return null;
            // The cached name applies only when bind stored one. Otherwise the second argument is
            // evaluated and trimmed now.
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
        // hasProperty gets the name; the hash is not passed on.
        return elem.hasProperty(s) ? Boolean.TRUE : Boolean.FALSE;
    }

}
