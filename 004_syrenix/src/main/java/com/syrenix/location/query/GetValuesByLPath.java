/*
 * Registers "getValuesByLPath", which returns every value a location path reaches from an element,
 * as an object array. It is called either with (path), starting at the current context node, or
 * with (element, path). bind tries to resolve a static path once, with no element type. evaluate
 * reuses that result, otherwise compiles the stored path per element type while the type repeats,
 * and otherwise compiles the path argument on every call. A null starting element yields the
 * shared empty array in every route.
 */
package com.syrenix.location.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;
import com.syrenix.ui.ArrayUtil;

/**
 * Implements getValuesByLPath. This query may return more than one object.
 */
public final class GetValuesByLPath extends ParamQuery {

    //-----------------------------------------------------------------------
    // Entry for Registration
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        factory.defineRows("getValuesByLPath",
            new ArgSpec[][] {
                { GomQueryNames.LPATH_KEY },
                { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY },
            },
            TemplateConstants.gomContextClasses,
            new GetValuesByLPath ());
    }

    //-----------------------------------------------------------------------
    // Private State
    //-----------------------------------------------------------------------

    /*
     * Static location path and the paths resolved from it at bind time.
     */
    private String           lPath          = null;
    /**
     * Non-null only when bind resolved the path without an element type; it then serves every
     * node.
     */
    private LocationPath []  cachedElements = null;

    /*
     * Paths resolved at evaluation time, cached per element type.
     */
    private LocationPath []  docElements    = null;
    /**
     * Identity-compared key for docElements. Only the last element type is kept.
     */
    private ElementType      lastDoc        = null;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------

    public GetValuesByLPath () {
        // Declares an object array as this query's result type.
        super(OBJECT_ARRAY_CLASS);
    }

    //-----------------------------------------------------------------------
    // FlexQuery APIs
    //-----------------------------------------------------------------------

    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {
        // The path is the last argument: index 0 with 1 argument, index 1 with 2.
        FlexQuery lPathQry = args[argCount-1];

        // A non-applicable path leaves lPath null, so evaluate reads and compiles the path on each
        // call.
        if (! lPathQry.isApplicable(exeCtx)) return this;

        // Bind-time resolution needs the execution context's result to be a non-null TypeRegistry.
        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        if (tReg == null) return this;

        try {
            // Stored before resolving, so a STEP_FATAL failure still leaves the path for per-type
            // compilation in evaluate.
            lPath = (String)lPathQry.evaluate(exeCtx);

            // The path is resolved with a null element type, and evaluateAll then evaluates the
            // resolved paths with the execution context.
            cachedElements = tReg.resolveChildren((ElementType)null, lPath);
            LocationPath.evaluateAll(cachedElements, exeCtx);

            return this;
        }
        catch (LocationPathException lpe) {
            // STEP_FATAL is tolerated; any other kind is rewrapped with the path argument's
            // descriptor.
            if (lpe.getKind() == LocationPathException.STEP_FATAL) {
                //
                // The path stays set; it is resolved per element type at
                // evaluation.
                //
                return this;
            }
            else {
                throw new FlexQueryException(lpe, lPathQry.getDescriptor());
            }
        }
        catch (SyreNixException dfe) {
            // Other engine errors are rewrapped with the same descriptor.
            throw new FlexQueryException(dfe, lPathQry.getDescriptor());
        }
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {

        QueryContext  qctx        = (QueryContext)exeCtx.getContext();

        ElementNode   elemNode;
        LocationPath  locPaths[];

        // In the first two branches, only the element argument is evaluated, since the path is
        // fixed.
        if (cachedElements != null) {
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            // A null element returns the empty array, not null.
            if (elemNode == null) return ArrayUtil.EMPTY_ARRAY;
            locPaths = cachedElements;
        }
        else if (lPath != null) {
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            if (elemNode == null) return ArrayUtil.EMPTY_ARRAY;

            //
            // We are not caching against the ElementNode, we are caching
            // against the element type. The result of this expression will be
            // identical for the same element type.
            //
            if (lastDoc != elemNode.getEffectiveType()) {
                lastDoc = elemNode.getEffectiveType();
                docElements = qctx.compilePaths(elemNode.getEffectiveType(),
                                                lPath);
            }

            locPaths = docElements;
        }
        else {
            String tPath;

            // With 1 argument, the start is the current context node and the path is args[0]; with
            // 2, they are args[0] and args[1].
            if (1 == argCount) {
                elemNode = qctx.currentContextNode();
                tPath    = (String)args[0].evaluate(exeCtx);
            }
            else {
                elemNode = (ElementNode)args[0].evaluate(exeCtx);
                tPath    = (String)args[1].evaluate(exeCtx);
            }

            // Checked before compiling, so a null element never reaches compilePaths.
            if (elemNode == null) return ArrayUtil.EMPTY_ARRAY;

            // Not cached, because tPath may change between calls.
            locPaths = qctx.compilePaths(elemNode.getEffectiveType(), tPath);
        }

        //
        // Evaluate the paths against the current node and return all the
        // values.
        //
        return qctx.evaluateSteps(elemNode, locPaths);
    }
}
