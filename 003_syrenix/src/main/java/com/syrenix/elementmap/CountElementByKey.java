/*
 * Implements countElementsByKey, which returns, as a boxed int, the result of countUnique on the
 * element index for one key, optionally narrowed by a filter query. register defines three
 * signatures on one instance: two-argument, three-argument with a boolean filter, and
 * three-argument with a general FlexQuery filter. bind caches a constant index id so that evaluate
 * can reuse the resolved index while it is still owned by that id.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class CountElementByKey
extends ObjectFunctionBase
{
    static private final String functionName =
        "countElementsByKey";

    static public void
    register (FunctionRegistry registry)
    {
        CountElementByKey fn =
            new CountElementByKey ();

        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] { OBJECT_TYPE, OBJECT_TYPE },
            new String[] { "elementMapId", "key" }
        );
        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_TYPE, BOOLEAN_QUERY_TYPE
            },
            new String[] {
                "elementMapId", "key", "filterQuery"
            }
        );
        // Unlike the two signatures above, this one goes through defineMethod and accepts a
        // general FLEX_QUERY_TYPE filter; evaluate handles both three-argument forms alike by
        // casting the third argument to FlexQuery.
        registry.defineMethod (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, OBJECT_TYPE, FLEX_QUERY_TYPE
            },
            new String[] {
                "elementMapId", "key", "filterQuery"
            },
            1
        );
    }


    /**
     * Set by bind from a constant first argument; null means the index is resolved afresh on each
     * evaluate.
     */
    private Object cachedKey = null;
    /**
     * Last index resolved for cachedKey, kept only while isOwnedBy(cachedKey) is true.
     */
    private ElementIndex cachedMap = null;

    @Override
    public FlexQuery
    bind
        (ExecutionContext ctx)
    throws
        FlexQueryException
    {
        // a constant element map id is evaluated only once
        FlexQuery keyArg = arguments [0];
        if (keyArg.isConstant()) {
            try { cachedKey = keyArg.evaluate (ctx); }
            catch (SyreNixException ex) { throw new FlexQueryException (ex, keyArg.getDescriptor()); }
        }
        return this;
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
        ElementIndex elMap;
        if (cachedKey != null) {
            if ((cachedMap != null) && cachedMap.isOwnedBy (cachedKey))
                elMap = cachedMap;
            else
                elMap = (cachedMap = genCtx.requireElementIndex (cachedKey));
        } else {
            elMap = genCtx.requireElementIndex (arguments[0].evaluate (ctx));
        }

        // Without a third argument the filter passed to countUnique is null; the trailing null
        // argument is passed in every case.
        return ArrayUtil.boxInt (
            elMap.countUnique(
                genCtx, arguments[1].evaluate (ctx),
                (argumentCount > 2) ? (FlexQuery) arguments[2].evaluate (ctx) : null,
                null
            )
        );
    }
}
