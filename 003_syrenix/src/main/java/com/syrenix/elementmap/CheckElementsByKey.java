/*
 * Implements the template function checkElementsByKey, which answers whether an element index
 * holds anything for one key, optionally tested against a boolean filter query. register adds a
 * two-argument and a three-argument signature, both backed by one instance. bind runs before
 * evaluate: when the first argument is constant it is evaluated there into cachedKey, and evaluate
 * then reuses the index found for that key instead of looking it up on every call.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class CheckElementsByKey
extends BooleanFunctionBase
{
    static private final String functionName =
        "checkElementsByKey";

    static public void
    register (FunctionRegistry registry)
    {
        CheckElementsByKey fn =
            new CheckElementsByKey ();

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
    }


    /**
     * Value of a constant first argument, set by bind; it stays null when the argument is not
     * constant or evaluates to null, and evaluate then resolves the index on each call.
     */
    private Object cachedKey = null;
    /**
     * Index last resolved for cachedKey, reused only while isOwnedBy(cachedKey) holds.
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
            // An evaluation failure is rethrown as a FlexQueryException carrying the argument's
            // descriptor, because bind may only throw that type.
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
            // When no index is cached yet, or the cached one no longer belongs to cachedKey, it is
            // looked up again and replaces the cache.
            if ((cachedMap != null) && cachedMap.isOwnedBy (cachedKey))
                elMap = cachedMap;
            else
                elMap = (cachedMap = genCtx.requireElementIndex (cachedKey));
        } else {
            elMap = genCtx.requireElementIndex (arguments[0].evaluate (ctx));
        }
        // With a filter, existsFiltered tests the stored elements. Without one, hasKey tests the key
        // alone.
        if (argumentCount > 2)
            return (
                elMap.existsFiltered (
                    genCtx, arguments[1].evaluate (ctx),
                    (FlexQuery) arguments[2].evaluate (ctx)
                ) ?
                Boolean.TRUE : Boolean.FALSE
            );
        else
            return (
                elMap.hasKey (arguments[1].evaluate (ctx)) ?
                Boolean.TRUE : Boolean.FALSE
            );
    }
}
