/*
 * Registers "findElementByLPath", which returns the first node reached by a location path from an
 * element, using QueryContext.findFirstNode. It is called either with (path), starting from the
 * current context node, or with (element, path). bind tries to resolve a static path once, with no
 * element type. evaluate reuses that result if present, otherwise compiles the stored path per
 * element type and reuses it while the type repeats, and otherwise compiles the path argument on
 * every call. A null starting element yields null in every route.
 */
package com.syrenix.location.query;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMElementBase;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.dsmtype.TypeRegistry;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;

/**
 * Implements findElementByLPath.
 */
public final class FindElementByLPath extends GOMElementBase {

    //-----------------------------------------------------------------------
    // Entry for Registration
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        factory.defineRows("findElementByLPath",
            new ArgSpec[][] {
                { GomQueryNames.LPATH_KEY },
                { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY },
            },
            TemplateConstants.gomContextClasses,
            new FindElementByLPath ());
    }

    //-----------------------------------------------------------------------
    // Private State
    //-----------------------------------------------------------------------

    /*
     * Static location path and the paths resolved from it at bind time.
     */
    private String           lPath          = null;
    /**
     * Set by bind when the path resolved without any element type; evaluate then uses it for every
     * node.
     */
    private LocationPath []  cachedElements = null;

    /*
     * Paths resolved at evaluation time, cached per element type.
     */
    private LocationPath []  docElements    = null;
    /**
     * Identity-compared key for docElements. Only the most recent element type is remembered.
     */
    private ElementType      lastDoc        = null;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------

    public FindElementByLPath () {
    }

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------
    
    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {
        // The path is the last argument: index 0 with 1 argument, index 1 with 2.
        FlexQuery lPathQry = args[argCount-1];

        // A non-applicable path leaves lPath null, so evaluate reads and compiles the path on each
        // call.
        if (! lPathQry.isApplicable(exeCtx)) return this;

        // No registry in the execution context's result means no bind-time resolution.
        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        if (tReg == null) return this;

        try {
            // Stored before resolving, so a STEP_FATAL failure still leaves the path for per-type
            // compilation.
            lPath = (String)lPathQry.evaluate(exeCtx);

            // The path is resolved against a null element type, and evaluateAll then evaluates the
            // resolved paths with the execution context.
            cachedElements = tReg.resolveChildren((ElementType)null, lPath);
            LocationPath.evaluateAll(cachedElements, exeCtx);

            return this;
        }
        catch (LocationPathException lpe) {
            // STEP_FATAL means the path needs a concrete element type; any other kind is a real
            // error and is rewrapped with the path's descriptor.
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
            // Other engine errors are rewrapped with the path argument's descriptor too.
            throw new FlexQueryException(dfe, lPathQry.getDescriptor());
        }
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {

        QueryContext  qctx = (QueryContext)exeCtx.getContext();

        ElementNode   elemNode;
        LocationPath  locPaths[];

        // In the first two branches, only the element is read, since the path is fixed.
        if (cachedElements != null) {
            // With 1 argument, the start is the current context node; with 2, it is the value of
            // args[0].
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            // A null start returns null rather than searching.
            if (elemNode == null) return null;
            locPaths = cachedElements;
        }
        else if (lPath != null) {
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            if (elemNode == null) return null;

            // Recompiles only when the effective type changes. Types A, A, B compile twice.
            if (lastDoc != elemNode.getEffectiveType()) {
                lastDoc = elemNode.getEffectiveType();

                //
                // We are not caching against the ElementNode, we are caching
                // against the element type. The result of this expression
                // will be identical for the same element type.
                //
                docElements = qctx.compilePaths(elemNode.getEffectiveType(),
                                                lPath);
            }

            locPaths = docElements;
        }
        else {
            // Fallback when bind kept no path: the path string is evaluated and compiled on each
            // call.
            String tPath;
            if (1 == argCount) {
                elemNode = qctx.currentContextNode();
                tPath    = (String)args[0].evaluate(exeCtx);
            }
            else {
                elemNode = (ElementNode)args[0].evaluate(exeCtx);
                tPath    = (String)args[1].evaluate(exeCtx);
            }

            // Checked before compiling, so a null element never reaches compilePaths.
            if (elemNode == null) return null;

            // Compiled against the element's effective type and not cached, because tPath may
            // differ on each call.
            locPaths = qctx.compilePaths(elemNode.getEffectiveType(), tPath);
        }

        //
        // Evaluate the paths against the node.
        //
        return qctx.findFirstNode(elemNode, locPaths);
    }
}
