/*
 * Implements checkElementsByKeys, the multi-key form of the key check: it resolves the element
 * index named by the first argument on every call, then asks whether any of the given keys is
 * present, or, when a third filter argument is given, whether stored elements for those keys pass
 * it. register defines a two-argument and a three-argument signature on one instance, and evaluate
 * tells them apart by argumentCount.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.render.ElementIndex;

public final
class CheckElementsByKeys
extends BooleanFunctionBase
{
    static private final String functionName =
        "checkElementsByKeys";

    static public void
    register (FunctionRegistry registry)
    {
        CheckElementsByKeys fn =
            new CheckElementsByKeys ();

        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] { OBJECT_TYPE, OBJECT_ARRAY_TYPE },
            new String[] { "elementMapId", "keys" }
        );
        // The Object[] casts in evaluate rely on the keys argument being declared as
        // OBJECT_ARRAY_TYPE here.
        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_ARRAY_TYPE, BOOLEAN_QUERY_TYPE
            },
            new String[] {
                "elementMapId", "keys", "filterQuery"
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
        // The index id is evaluated on each call; there is no bind step caching the index as the
        // single-key check has.
        ElementIndex elMap =
            genCtx.requireElementIndex ( arguments[0].evaluate (ctx) );
        // With a filter, existsForKeysFiltered tests the stored elements against it. Without one, containsAnyKey
        // checks the keys alone.
        if (argumentCount > 2)
            return (
                elMap.existsForKeysFiltered (
                    genCtx,
                    (Object[]) (arguments[1].evaluate (ctx)),
                    (FlexQuery) arguments[2].evaluate (ctx)
                ) ?
                Boolean.TRUE : Boolean.FALSE
            );
        else
            return (
                elMap.containsAnyKey (
                    (Object[]) (arguments[1].evaluate (ctx)) ) ?
                Boolean.TRUE : Boolean.FALSE
            );
    }
}
