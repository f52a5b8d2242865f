/*
 * Implements findElementsByKeys, the multi-key lookup: it resolves the element index named by the
 * first argument on every call and returns what elementsForKeysFiltered yields for an array of
 * keys, with an optional filter query. Its type is set to ENUMERATION_TYPE in the constructor, and
 * register defines two-argument, boolean-filter and general-filter signatures on one instance.
 */
package com.syrenix.elementmap;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

public final
class FindElementsByKeys extends FunctionBase
{
    static private final String functionName =
        "findElementsByKeys";

    public FindElementsByKeys ()
    { super (ENUMERATION_TYPE); }

    static public void
    register (FunctionRegistry registry)
    {
        FindElementsByKeys fn =
            new FindElementsByKeys ();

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
        // The general FLEX_QUERY_TYPE filter form is registered through defineMethod; evaluate
        // casts either kind of third argument to FlexQuery.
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

        // The keys argument is cast to Object[], matching OBJECT_ARRAY_TYPE in register, and
        // without a third argument the filter is null.
        return (

            genCtx
            .requireElementIndex ( arguments[0].evaluate (ctx) )
            .elementsForKeysFiltered (
                genCtx,
                (Object[]) (
                    arguments[1].evaluate (ctx)
                ),
                (argumentCount > 2) ? (FlexQuery) arguments[2].evaluate (ctx) : null
            )

        );
    }
}
