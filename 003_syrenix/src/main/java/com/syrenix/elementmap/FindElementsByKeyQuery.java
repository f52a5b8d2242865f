/*
 * Implements findElementsByKey, which returns what elementsFiltered yields from an element index
 * for one key, optionally passed through a filter query. register puts three signatures on one
 * instance: two-argument, boolean-filter and general-filter. bind and evaluate share cachedKey and
 * cachedMap: bind stores a constant index id, and evaluate reuses the index resolved for it while
 * isOwnedBy still holds, falling back to resolving the first argument on every call when no
 * constant was cached.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class FindElementsByKeyQuery
extends FunctionBase
{
    static private final String functionName =
        "findElementsByKey";

    /**
     * Passes ENUMERATION_TYPE to FunctionBase as this function's type; every signature in register
     * uses this one instance.
     */
    public FindElementsByKeyQuery ()
    { super (ENUMERATION_TYPE); }

    static public void
    register (FunctionRegistry registry)
    {
        FindElementsByKeyQuery fn =
            new FindElementsByKeyQuery ();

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
     * Constant index id captured by bind; when null, evaluate resolves the index from the first
     * argument each time.
     */
    private Object cachedKey = null;
    /**
     * Cached index for cachedKey, replaced whenever isOwnedBy(cachedKey) fails.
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

        // A missing third argument becomes a null filter for elementsFiltered, so the two-argument
        // form passes no filter query.
        return elMap.elementsFiltered (
            genCtx, arguments[1].evaluate (ctx), argumentCount > 2 ? (FlexQuery) arguments[2].evaluate (ctx) : null );
    }
}
