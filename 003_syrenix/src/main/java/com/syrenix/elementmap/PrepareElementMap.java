/*
 * Implements prepareElementMap, which creates and fills an element index under a given id when
 * none exists yet for it, and returns the index's element count as a boxed int. When an index is
 * already found for the id, the source, keys and elements arguments are never evaluated and only
 * its count is returned. register defines a three-argument form, with a source enumeration and
 * keys query, and a four-argument form that adds an elements query.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

public final
class PrepareElementMap
extends ObjectFunctionBase
{
    static private final String functionName =
        "prepareElementMap";

    static public void
    register (FunctionRegistry registry)
    {
        PrepareElementMap fn =
            new PrepareElementMap ();

        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, ENUMERATION_TYPE, FLEX_QUERY_TYPE
            },
            new String[] {
                "elementMapId",
                "sourceElements", "keysQuery"
            }
        );
        registry.defineMethodWithDefault (
            fn, functionName,
            TemplateConstants.GOM_CONTEXT_TYPES,
            new Class[] {
                OBJECT_TYPE, ENUMERATION_TYPE, FLEX_QUERY_TYPE, FLEX_QUERY_TYPE
            },
            new String[] {
                "elementMapId", "sourceElements",
                "keysQuery", "elementsQuery"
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
        Object elMapId = arguments[0].evaluate (ctx);
        // findElementIndex is used rather than requireElementIndex so that a map that does not exist yet
        // shows up as null.
        ElementIndex elMap = genCtx.findElementIndex (elMapId);

        // the map is built only when it does not exist yet
        if (elMap == null)
        {
            // Arguments one to three are evaluated only on this creation path, so an existing map
            // never causes its source enumeration to be read again.
            Enumeration sourceElEnum =
                (Enumeration<?>)
                    (arguments[1].evaluate (ctx));
            FlexQuery keysQuery =
                (FlexQuery) arguments[2].evaluate (ctx);
            // The fourth argument is evaluated only when arguments holds four entries; otherwise
            // the map is filled from the keys query alone.
            FlexQuery elementsQuery =
                (
                    (arguments.length == 4) ?

                    (FlexQuery) arguments[3].evaluate (ctx)
                    :
                    null
                );
            // The index is created before the source enumeration is consumed by the fill calls
            // below.
            elMap =
                genCtx.createElementIndex (elMapId);
            // With an elements query the map is filled by addMatchingKeyed. Without one it is filled by
            // addMatching, using the keys query alone.
            if (elementsQuery != null)
                elMap.addMatchingKeyed (
                    genCtx, sourceElEnum,
                    keysQuery, elementsQuery
                );
            else
                elMap.addMatching (
                    genCtx, sourceElEnum,
                    keysQuery
                );
        }

        // getCount is read in both cases, whether the index was just built here or already
        // existed.
        return ArrayUtil.boxInt (
            elMap.getCount ()
        );
    }
}
