/*
 * Implements putElementsByKey, which passes an enumeration of elements to addForKey under one key
 * in the element index named by the first argument, and returns the count that addForKey reports
 * as a boxed int.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

public final
class PutElementsByKey
extends ObjectFunctionBase
{
    static public void
    register (FunctionRegistry registry)
    {
        registry.defineMethodWithDefault (
            new PutElementsByKey (),
            "putElementsByKey",
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_TYPE, ENUMERATION_TYPE
            },
            new String[] {
                "elementMapId", "key", "elements"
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
        // The index is resolved with requireElementIndex; this function does not create one,
        // unlike prepareElementMap.
        ElementIndex elMap = genCtx.requireElementIndex (
            arguments[0].evaluate (ctx) );

        int addCount =
            elMap.addForKey (
                arguments[1].evaluate (ctx),
                (Enumeration<?>)
                    (arguments[2].evaluate (ctx))
            );
        // Any count not above zero, including a negative one, yields ArrayUtil.ZERO; only positive
        // counts are boxed with boxInt.
        return (
            (addCount > 0) ? ArrayUtil.boxInt (addCount) : ArrayUtil.ZERO
        );
    }
}
