/*
 * Registers a boolean query, "checkElementsByLRules", that tests an element against a list of
 * location rules, an element type and a filter query. Callers use one of two argument rows:
 * (rules, type spec, filter), or (element, rules, type spec, filter). bind tries to resolve the
 * type spec once and stores it in doc and docResolved. If bind has not resolved it, evaluate
 * resolves it again on every call. evaluate picks the node, sets every entry that is not a
 * LocationRule to null, and passes the node, rules, type and filter to QueryContext.hasRules,
 * whose answer becomes the Boolean result.
 */
package com.syrenix.location.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.FunctionRegistry;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.location.LocationRule;
import com.syrenix.ui.ArrayUtil;

/**
 * This query checks a given list of LocationRules and returns if any of them
 * matches a given filter expression.
 */
public final class CheckElementsByLRules extends BoolQuery {

    //-----------------------------------------------------------------------
    // Registration Entry
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        // The two rows differ only by the leading element argument, so evaluate can tell them
        // apart by argCount alone: 3 for the first row, 4 for the second.
        factory.defineRows("checkElementsByLRules",
            //
            // (lRules, type, filter)           -> boolean
            // (element, lRules, type, filter)  -> boolean
            //
            new ArgSpec[][] {
                { GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_QUERY_KEY,},
                { GomQueryNames.ELEMENT_KEY2,GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_QUERY_KEY},
            },
            //
            // This query will work in any context.
            //
            TemplateConstants.gomContextClasses,
            new CheckElementsByLRules());
    }

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------

    public CheckElementsByLRules () {
    }

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------

    /*
     * Element type resolved at bind time when the type spec is static.
     */

    private boolean           docResolved = false;
    /**
     * evaluate tests docResolved, not whether doc is null, so a type that resolves to null at bind
     * time is still reused as null.
     */
    private ElementType       doc = null;

    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {
        // The type spec is second to last in both rows: index 1 when argCount is 3, index 2 when
        // argCount is 4.
        FlexQuery locExpr = args[argCount-2];

        // A missing or non-applicable type spec leaves docResolved false, so evaluate resolves the
        // type on each call.
        if (locExpr == null || (! locExpr.isApplicable(exeCtx))) {
            return this;
        }

        // The result held by the execution context is cast to TypeRegistry; when it is null,
        // nothing is cached.
        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        if (tReg == null) return this;

        try {
            this.doc = FunctionRegistry.resolveTargetElements(tReg,
                                                      (String)locExpr.evaluate(exeCtx));
            this.docResolved = true;
        }
        catch (SyreNixException dfe) {
            // A resolution failure is rewrapped with the type spec argument's descriptor, so the
            // error points at that argument.
            throw new FlexQueryException(dfe, locExpr.getDescriptor());
        }

        return this;
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {

        QueryContext qctx = (QueryContext)exeCtx.getContext();
        ElementNode  elemNd = null;
        Object       locRules[] = null;
        ElementType  elemType = null;
        FlexQuery    fq = null;

        // Any argCount other than 3 is read as the four-argument row.
        if (argCount == 3) {
            //
            // (lRules, type, filter) -> boolean
            //
            elemNd  = qctx.currentContextNode();
            locRules = (Object[])args[0].evaluate(exeCtx);
            // The cached type is used when bind resolved it; otherwise the spec is evaluated and
            // resolved against the query context's registry.
            elemType = docResolved
                       ? doc
                       : FunctionRegistry.resolveTargetElements(qctx.getTypeRegistry(), (String)args[1].evaluate(exeCtx));
            fq       = (FlexQuery)args[2].evaluate(exeCtx);
        }
        else {
            //
            // (element, lRules, type, filter) -> boolean
            //
            
            elemNd  = (ElementNode)args[0].evaluate(exeCtx);
            locRules = (Object[])args[1].evaluate(exeCtx);
            elemType = docResolved
                       ? doc
                       : FunctionRegistry.resolveTargetElements(qctx.getTypeRegistry(), (String)args[2].evaluate(exeCtx));
            fq       = (FlexQuery)args[3].evaluate(exeCtx);
        }

        //
        // CLEANING UP
        // If the data we received is actually not _all_ location-rules,
        // we'll turn all others into null.
        //
        if (locRules != null) {
            // The loop runs from the last index down to 0, and an empty array skips it. It writes
            // nulls into the array the argument returned, not into a copy.
            for (int i=locRules.length; --i>=0;) {
                if (! (locRules[i] instanceof LocationRule)) {
                    locRules[i] = null;
                }
            }
        }
        else {
            // A null rule array becomes the shared empty array, so hasRules always receives a
            // non-null array.
            locRules = ArrayUtil.EMPTY_ARRAY;
        }

        // The primitive answer is mapped to the shared Boolean constants rather than boxed anew.
        return (qctx.hasRules(elemNd, locRules, elemType, fq))
               ? Boolean.TRUE : Boolean.FALSE;
    }
}
