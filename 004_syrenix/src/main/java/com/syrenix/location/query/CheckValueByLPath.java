/*
 * Registers one boolean query under two names, "checkValueByLPath" and "hasValueByLPath". Its rows
 * are (path, value) and (element, path, value). bind reads a static path string and tries to
 * resolve it with no element type, caching the resulting paths. If that fails with STEP_FATAL,
 * only the string is kept. evaluate takes one of three routes: the bind-time paths, paths compiled
 * per element type and reused while the type repeats, or a path compiled from its argument on
 * every call. It then evaluates the paths against the node and returns TRUE when any value equals
 * the expected value, or when the expected value is null and some value is null.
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
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.location.LocationPath;
import com.syrenix.location.LocationPathException;

/**
 * Implements checkValueByLPath and hasValueByLPath.
 */
public final class CheckValueByLPath extends BoolQuery {

    //-----------------------------------------------------------------------
    // Entry for Registration
    //-----------------------------------------------------------------------

    public static void register (QueryFactory factory) {
        factory.defineManyRows(
                new String [] { "checkValueByLPath", "hasValueByLPath" },
                new ArgSpec[][] {
                    { GomQueryNames.LPATH_KEY, GomQueryNames.VALUE_KEY },
                    { GomQueryNames.ELEMENT_KEY2, GomQueryNames.LPATH_KEY, GomQueryNames.VALUE_KEY },
                },
                new int[] { 0, 3 },
                TemplateConstants.gomContextClasses,
                new CheckValueByLPath ());
    }

    //-----------------------------------------------------------------------
    // Private State
    //-----------------------------------------------------------------------

    /*
     * Static location path and the paths resolved from it at bind time.
     */
    private String           lPath          = null;
    /**
     * When non-null, the path was resolved without any element type, and the same array serves
     * every node.
     */
    private LocationPath []  cachedElements = null;

    /*
     * Paths resolved at evaluation time, cached per element type.
     */
    private LocationPath []  docElements    = null;
    /**
     * lastDoc is the element type docElements was compiled for. It is compared by identity, not
     * equals.
     */
    private ElementType      lastDoc        = null;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------

    public CheckValueByLPath () {
    }

    //-----------------------------------------------------------------------
    // FlexQuery APIs
    //-----------------------------------------------------------------------

    public FlexQuery bind (ExecutionContext exeCtx) throws FlexQueryException {
        // The path is second to last: index 0 with 2 arguments, index 1 with 3.
        FlexQuery lPathQry = args[argCount-2];

        // If the path is not applicable at bind time, lPath and cachedElements stay null, and
        // evaluate takes its last branch, reading the path from the argument each call.
        if (! lPathQry.isApplicable(exeCtx)) return this;

        // Caching only happens when the execution context's result is a non-null TypeRegistry.
        TypeRegistry tReg = (TypeRegistry)exeCtx.getResult();
        if (tReg == null) return this;

        try {
            // lPath is set before resolution, so if resolution then fails with STEP_FATAL,
            // evaluate still has the string for its per-type branch.
            lPath = (String)lPathQry.evaluate(exeCtx);

            // A null element type resolves the path on its own; evaluateAll then evaluates the
            // resolved paths against the execution context.
            cachedElements = tReg.resolveChildren((ElementType)null, lPath);
            LocationPath.evaluateAll(cachedElements, exeCtx);

            return this;
        }
        catch (LocationPathException lpe) {
            // Only STEP_FATAL is tolerated; any other kind is rethrown, wrapped with the path
            // argument's descriptor.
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
            // Other engine errors from resolving or evaluating the path are wrapped the same way.
            throw new FlexQueryException(dfe, lPathQry.getDescriptor());
        }
    }

    public Object evaluate (ExecutionContext exeCtx) throws SyreNixException {

        QueryContext  qctx = (QueryContext)exeCtx.getContext();

        ElementNode   elemNode;
        Object        trueValue;
        LocationPath  locPaths[];

        // In the first two branches, the path argument is never evaluated, because its string is
        // already known; only the element and the expected value are read.
        if (cachedElements != null) {
            // With 2 arguments, the node is the current context node and the value is args[1];
            // with 3, they are args[0] and args[2].
            if (2 == argCount) {
                elemNode  = qctx.currentContextNode();
                trueValue = args[1].evaluate(exeCtx);
            }
            else {
                elemNode  = (ElementNode)args[0].evaluate(exeCtx);
                trueValue = args[2].evaluate(exeCtx);
            }
            
            // A null element gives FALSE without touching any path.
            if (elemNode == null) return Boolean.FALSE;
            locPaths = cachedElements;
        }
        else if (lPath != null) {
            if (2 == argCount) {
                elemNode  = qctx.currentContextNode();
                trueValue = args[1].evaluate(exeCtx);
            }
            else {
                elemNode  = (ElementNode)args[0].evaluate(exeCtx);
                trueValue = args[2].evaluate(exeCtx);
            }
            
            if (elemNode == null) return Boolean.FALSE;

            // With element types A, B, A in a row, the paths are compiled three times, because
            // only the last type is remembered.
            if (lastDoc != elemNode.getEffectiveType()) {
                lastDoc = elemNode.getEffectiveType();

                //
                // We are not caching against the ElementNode, we are caching
                // against the element type. The result of this expression
                // will be identical for the same element type.
                //
                docElements = qctx.compilePaths(
                                        elemNode.getEffectiveType(), lPath);
            }
            locPaths = docElements;
        }
        else {
            // Here the path can differ between calls, so it is compiled every time with no
            // caching.
            String tPath;
            
            if (2 == argCount) {
                elemNode  = qctx.currentContextNode();
                tPath     = (String)args[0].evaluate(exeCtx);
                trueValue = args[1].evaluate(exeCtx);
            }
            else {
                elemNode  = (ElementNode)args[0].evaluate(exeCtx);
                tPath     = (String)args[1].evaluate(exeCtx);
                trueValue = args[2].evaluate(exeCtx);
            }
            
            if (elemNode == null) return Boolean.FALSE;
            locPaths = qctx.compilePaths(elemNode.getEffectiveType(), tPath);
        }

        //
        // Evaluate the paths and return a boolean, *true* if any of the
        // values equals the given value. In case the user asks if there is
        // any value that is null, we will handle that also.
        //
        Object values[] = qctx.evaluateSteps(elemNode, locPaths);

        // A null values array falls through to FALSE.
        if (values != null) {
            // equals is called on the expected value, so null entries in values cause no
            // exception.
            if (trueValue != null) {
                for (int i=values.length; --i>=0; ) {
                    if (trueValue.equals(values[i])) {
                        return Boolean.TRUE;
                    }
                }
            }
            else {
                // A null expected value matches any null entry, so hasValueByLPath(path, null) is
                // TRUE when a value is missing.
                for (int i=values.length; --i>=0; ) {
                    if (values[i] == null) {
                        return Boolean.TRUE;
                    }
                }
            }
        }

        // Reached when nothing matched or no values were produced.
        return Boolean.FALSE;
    }
}
