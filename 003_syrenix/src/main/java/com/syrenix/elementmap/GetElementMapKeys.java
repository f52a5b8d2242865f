/*
 * Implements getElementMapKeys, a one-argument function that resolves the element index named by
 * its argument and returns that index's keyEnumeration, typed as ENUMERATION_TYPE through the
 * constructor.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class GetElementMapKeys
extends FunctionBase
{
    public GetElementMapKeys ()
    { super (ENUMERATION_TYPE); }

    static public void
    register (FunctionRegistry registry)
    {
        registry.defineMethodWithDefault (
            new GetElementMapKeys (),
            "getElementMapKeys",
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] { OBJECT_TYPE },
            new String[] { "elementMapId" }
        );
    }


    @Override
    public Object
    evaluate
        (ExecutionContext ctx)
    throws
        SyreNixException
    {
        // The index id is evaluated and the index resolved anew on each call; nothing is kept
        // between calls.
        return (
            ((QueryContext) (ctx.getContext ()))
            .requireElementIndex ( arguments[0].evaluate (ctx) )
            .keyEnumeration ()
        );
    }
}
