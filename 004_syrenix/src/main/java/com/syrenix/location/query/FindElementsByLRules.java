/*
 * Registers "findElementsByLRules", whose result is an enumeration of elements found by location
 * rules, narrowed by an element type and an optional boolean filter. Four argument rows are
 * accepted: rules, type spec and filter, with the filter given either as a query key or as an
 * expression key, each with or without a leading element. bind tries to resolve the type spec once
 * into doc and docResolved. evaluate tells the rows apart by whether args[0]'s result type is
 * OBJECT_ARRAY_CLASS. It then nulls non-rule entries, turns the filter into a boolean query, and
 * returns QueryContext.enumerateRules.
 */
package com.syrenix.location.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.FunctionRegistry;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.expr.QueryTypes;
import com.syrenix.location.LocationRule;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class FindElementsByLRules extends ParamQuery {

    //-----------------------------------------------------------------------
    // Registration Entry
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        // The first two rows differ only in how the filter is given; evaluate handles both by
        // checking whether the filter value is a String.
        factory.defineRowsAt("findElementsByLRules",
            //
            // (lRules, typeSpec, filter)
            // (element, lRules, typeSpec, filter)
            //
            new ArgSpec[][] {
                { GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_QUERY_INT_KEY,},
                { GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_EXPR_KEY,     },
                {GomQueryNames.ELEMENT_KEY2,GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_QUERY_INT_KEY},
                {GomQueryNames.ELEMENT_KEY2,GomQueryNames.LOCATION_RULES_KEY,GomQueryNames.ELEMENT_TYPE_SPEC_KEY,GomQueryNames.FILTER_EXPR_KEY},
            },
            3,
            TemplateConstants.gomContextClasses,
            new FindElementsByLRules());
    }

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------

    public FindElementsByLRules () {
        // Declares the enumeration as this query's result type.
        super(ENUMERATION_CLASS);
    }

    //-----------------------------------------------------------------------
    // Private Data
    //-----------------------------------------------------------------------

    /*
     * Element type resolved at bind time when the type spec is static.
     */

    private boolean           docResolved = false;
    /**
     * Meaningful only when docResolved is true; a null type resolved at bind time is still reused.
     */
    private ElementType       doc = null;

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------

    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {

        /*
         * If the type spec argument is applicable, resolve the element type
         * once; otherwise it is resolved at evaluation.
         */

        FlexQuery locExpr = args[(args[0].getResultType() == OBJECT_ARRAY_CLASS)
                                 ? 1
                                 : 2];

        // A missing or non-applicable type spec leaves the type to be resolved during evaluate.
        if (locExpr == null || (! locExpr.isApplicable(exeCtx))) {
            return this;
        }

        // Caching needs a non-null TypeRegistry as the execution context's result.
        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        if (tReg == null) return this;

        try {
            this.doc = FunctionRegistry.resolveTargetElements(tReg,
                                                      (String)locExpr.evaluate(exeCtx));
            this.docResolved = true;
        }
        catch (SyreNixException dfe) {
            // A failed resolution is rewrapped with the type spec's descriptor.
            throw new FlexQueryException(dfe, locExpr.getDescriptor());
        }

        return this;
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {
        //
        // The result type of the first argument tells whether the element
        // argument is given.
        //
        QueryContext qctx = (QueryContext)exeCtx.getContext();

        ElementNode  elemNd;
        Object       locRules[];
        ElementType  elemType;
        Object       eFilter;

        // The rows are detected by result type rather than argCount: an object array first means
        // the rules come first and there is no element argument.
        if (args[0].getResultType() == OBJECT_ARRAY_CLASS) {
            // Without an element argument, the search starts at the current context node.
            elemNd  = qctx.currentContextNode();
            locRules = (Object[])args[0].evaluate(exeCtx);
            // The bind-time type is used when docResolved; otherwise args[1] is evaluated and
            // resolved against the query context's registry.
            elemType = docResolved
                       ? doc
                       : FunctionRegistry.resolveTargetElements(qctx.getTypeRegistry(), (String)args[1].evaluate(exeCtx));
            // eFilter is a String for expression rows and a query object for query rows; the
            // branch below normalises both.
            eFilter  = args[2].evaluate(exeCtx);
        }
        else {
            elemNd  = (ElementNode)args[0].evaluate(exeCtx);
            locRules = (Object[])args[1].evaluate(exeCtx);
            // In the element rows, every index shifts by one: rules at 1, type spec at 2, filter
            // at 3.
            elemType = docResolved
                       ? doc
                       : FunctionRegistry.resolveTargetElements(qctx.getTypeRegistry(), (String)args[2].evaluate(exeCtx));
            eFilter  = args[3].evaluate(exeCtx);
        }

        //
        // CLEANING UP
        // If the data we received is actually not _all_ location-rules,
        // we'll turn all others into null.
        //
        if (locRules != null) {
            // Walks from the last index to 0, writing null into the returned array itself for each
            // entry that is not a LocationRule.
            for (int i=locRules.length; --i>=0;) {
                if (! (locRules[i] instanceof LocationRule)) {
                    locRules[i] = null;
                }
            }
        }
        else {
            // A null rule array becomes the shared empty array, so enumerateRules never sees null
            // rules.
            locRules = ArrayUtil.EMPTY_ARRAY;
        }

        // fq stays null when the filter string is blank.
        FlexQuery fq = null;

        try {
            if (eFilter instanceof String) {
                // A blank or empty string compiles nothing, leaving fq null.
                if (StringUtils.isNotBlank((String)eFilter)) {
                    //
                    // Compile the filter at the runtime.
                    //
                    fq = qctx.getExecutionContext().resolveQuery((String)eFilter,
                                              QueryConstants.BOOLEAN_CLASS);
                }
            }
            else {
                // Any value that is not a String is cast to FlexQuery, and its result type is then
                // checked against boolean.
                fq = (FlexQuery)eFilter;
                QueryTypes.checkResultType(fq, QueryConstants.BOOLEAN_CLASS);
            }
        }
        catch (FlexQueryException fqe) {
            // The label is set on the caught exception, which is rethrown as is, so its cause and
            // stack are kept.
            fqe.label = "at Filter Expression";
            throw fqe;
        }

        // enumerateRules receives the node, the cleaned rules, the type and the possibly null
        // filter, and its return value is the query result.
        return qctx.enumerateRules(elemNd, locRules, elemType, fq);
    }
}
