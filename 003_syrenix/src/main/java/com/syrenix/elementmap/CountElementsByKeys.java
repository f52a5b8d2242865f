/*
 * Implements countElementsByKeys, which resolves the element index named by the first argument and
 * returns, as a boxed int, what countForKeysFiltered reports for an array of keys with an optional
 * filter query. register defines two-argument, boolean-filter and general-filter signatures on one
 * instance, and evaluate distinguishes them only by argumentCount.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.SyreNixException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class CountElementsByKeys
extends ObjectFunctionBase
{
    static private final String functionName =
        "countElementsByKeys";

    static public void
    register (FunctionRegistry registry)
    {
        CountElementsByKeys fn =
            new CountElementsByKeys ();

        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] { OBJECT_TYPE, OBJECT_ARRAY_TYPE },
            new String[] { "elementMapId", "keys" }
        );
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
        // This third signature accepts any FlexQuery as the filter rather than only a boolean
        // query; both three-argument forms reach the same cast in evaluate.
        registry.defineMethod (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_ARRAY_TYPE, FLEX_QUERY_TYPE
            },
            new String[] {
                "elementMapId", "keys", "filterQuery"
            },
            1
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
        // Nothing is cached: the id is evaluated and the index resolved on each call, and a
        // missing filter is passed as null.
        return ArrayUtil.boxInt (
            genCtx.requireElementIndex ( arguments[0].evaluate (ctx) )
            .countForKeysFiltered (
                genCtx,
                (Object[]) (
                    arguments[1].evaluate (ctx)
                ),
                (argumentCount > 2) ? (FlexQuery) arguments[2].evaluate (ctx) : null
            )
        );
    }
}
