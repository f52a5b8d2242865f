/*
 * Implements putElementByKey, which adds one element under a key in the element index named by the
 * first argument and returns Boolean.TRUE only when the element is non-null and addElement reports
 * success.
 */
package com.syrenix.elementmap;

import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class PutElementByKey
extends BooleanFunctionBase
{
    static public void
    register (FunctionRegistry registry)
    {
        registry.defineMethodWithDefault (
            new PutElementByKey (),
            "putElementByKey",
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_TYPE, GOMElement.CLASS
            },
            new String[] {
                "elementMapId", "key", "element"
            }
        );
    }


    @Override
    public Object
    evaluate
        (ExecutionContext ctx)
    throws
        SyreNixException
    {
        QueryContext genCtx =
            (QueryContext) (ctx.getContext ());
        ElementIndex eMap =
            genCtx.requireElementIndex (
                arguments[0].evaluate (ctx) );
        Object key  =
            arguments[1].evaluate (ctx);
        ElementNode el =
            (ElementNode)
                (
                    arguments[2].evaluate (ctx));
        // A null element short-circuits the test, so addElement is not called and FALSE is
        // returned.
        if (
            (el != null) &&
            eMap.addElement (key, el)
        ) {
            // dispose is called on the element only after addElement succeeds; a rejected or null
            // element is not disposed here.
            el.dispose ();
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }
}
