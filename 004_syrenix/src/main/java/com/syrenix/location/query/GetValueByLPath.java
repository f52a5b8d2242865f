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

/**
 * Implements getValueByLPath.
 */
public final class GetValueByLPath extends ParamQuery {

    //-----------------------------------------------------------------------
    // Entry for Registration
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        // Both rows end with the path, so bind and evaluate read it from args[argCount-1]. A count
        // of 1 means the current node is the context element.
        factory.defineRows("getValueByLPath",
            new ArgSpec[][] {
                { GomQueryNames.LPATH_KEY },
                { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY },
            },
            TemplateConstants.gomContextClasses,
            new GetValueByLPath ());
    }

    //-----------------------------------------------------------------------
    // Private State
    //-----------------------------------------------------------------------

    /*
     * Static location path and the paths resolved from it at bind time.
     */
    private String           lPath          = null;
    /**
     * Non-null only when bind resolved the path with no element type, so the same paths serve
     * every node.
     */
    private LocationPath []  cachedElements = null;

    /*
     * Paths resolved at evaluation time, cached per element type.
     */
    private LocationPath []  docElements    = null;
    /**
     * Compared by reference, and only the last type is kept. Nodes of types A, A, B, A resolve the
     * path three times.
     */
    private ElementType      lastDoc        = null;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------

    public GetValueByLPath () {
    }

    //-----------------------------------------------------------------------
    // FlexQuery APIs
    //-----------------------------------------------------------------------

    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {
        FlexQuery lPathQry = args[argCount-1];

        if (! lPathQry.isApplicable(exeCtx)) return this;

        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        // Without a registry nothing is kept, and each call resolves the path read from the
        // argument.
        if (tReg == null) return this;

        try {
            // The path is stored before resolution. If resolveChildren throws, lPath stays set and
            // cachedElements stays null, which sends evaluate to the per-type branch.
            lPath = (String)lPathQry.evaluate(exeCtx);

            cachedElements = tReg.resolveChildren((ElementType)null, lPath);
            LocationPath.evaluateAll(cachedElements, exeCtx);

            return this;
        }
        catch (LocationPathException lpe) {
            if (lpe.getKind() == LocationPathException.STEP_FATAL) {
                //
                // The path stays set; it is resolved per element type at
                // evaluation.
                //
                return this;
            }
            else {
                // Any kind other than 3 fails binding, wrapped with the descriptor of the path
                // argument.
                throw new FlexQueryException(lpe, lPathQry.getDescriptor());
            }
        }
        catch (SyreNixException dfe) {
            throw new FlexQueryException(dfe, lPathQry.getDescriptor());
        }
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {

        QueryContext  qctx = (QueryContext)exeCtx.getContext();

        ElementNode   elemNode;
        LocationPath  locPaths[];

        // The modes are checked in this order: paths fixed at bind, a fixed path resolved per
        // element type, and a path read on every call.
        if (cachedElements != null) {
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            if (elemNode == null) return null;
            locPaths = cachedElements;
        }
        else if (lPath != null) {
            elemNode = (1 == argCount)
                       ? qctx.currentContextNode()
                       : (ElementNode)args[0].evaluate(exeCtx);
            if (elemNode == null) return null;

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
            String tPath;
            if (1 == argCount) {
                elemNode = qctx.currentContextNode();
                tPath    = (String)args[0].evaluate(exeCtx);
            }
            else {
                elemNode = (ElementNode)args[0].evaluate(exeCtx);
                tPath    = (String)args[1].evaluate(exeCtx);
            }

            if (elemNode == null) return null;

            locPaths = qctx.compilePaths(elemNode.getEffectiveType(), tPath);
        }

        //
        // Evaluate the paths against the current node and return the first
        // value, if any. If the first value evaluates to null, we will return
        // that, which is upto the developer to handle.
        //
        Object values[] = qctx.evaluateSteps(elemNode, locPaths);
        // Null stands both for no value and for a first value that is null.
        return (values.length > 0) ? values[0] : null;
    }
}
