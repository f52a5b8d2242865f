/*
 * Implements getValuesByLPath, which evaluates a DSM location path against a GOM element and
 * returns every value found as an array. When bind has run, the path argument could be evaluated
 * and a DSMModel was available, bind stores the path text and tries to resolve it without an
 * element type. evaluate then uses the resolved paths directly, or compiles the stored text once
 * for each element type and caches it, or otherwise reads and compiles the path argument on every
 * call.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Returns an array of values of the specified GO element (which falls back to the current node, if omitted),
 * extracted there by the given DSM property path.
**/
public final class GetValuesByLPath extends ExpressionNode {
    private static final String FUNCTION_NAME = "getValuesByLPath";

    /**
     * Set by bind from the path argument. Non-null means evaluate reuses this text and never
     * evaluates the path argument again.
     */
    private String lpath = null;
    /**
     * Non-null when resolution without an element type succeeded in bind, and then preferred over
     * lpath.
     */
    private LocationPath[] paths = null;

    /**
     * Steps compiled for cachedSource. They are rebuilt whenever the element's type differs from
     * cachedSource, compared by reference.
     */
    private LocationPath[] cachedPaths = null;
    private ElementType cachedSource = null;

    public GetValuesByLPath() {
        // Declares an array as the result type, which matches the empty array returned for a null
        // element.
        super(ARRAY_CLASS);
    }

    public static void register(FlexQueryRunner i) {
        GetValuesByLPath obj = new GetValuesByLPath();
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "lpath" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMElement.CLASS, 
            STRING_CLASS
            }, 
            new String[] {
                "element", 
                "lpath" });
    }

    public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException {

        // The path is the last argument under either signature.
        FlexQuery lpathQuery = args[argCount - 1];
        // When the path argument cannot be evaluated here, both fields stay null and evaluate
        // reads and compiles the path on every call.
        if (!lpathQuery.isApplicable(compiler))
            return this;

        // The compile result must be a DSMModel; without one no resolution is tried.
        DSMModel model = (DSMModel)compiler.getResult();
        if (model == null)
            return this;
    
        try {
            /* Remember the constant location path */
            this.lpath = (String)lpathQuery.evaluate(compiler);
    
            /* Try to validate path */
            this.paths = model.resolveProperties((ElementType)null, this.lpath);
            LocationPath.check(this.paths, compiler);
            return this;
        } catch (LocationPathException e) {
            // A CODE_CONTEXT failure is tolerated and bind still returns normally. Any other path
            // error, or a SyreNixException, becomes a FlexQueryException tied to the path
            // argument's descriptor.
            if (e.getCode() == LocationPathException.CODE_CONTEXT)
                return this;
            throw new FlexQueryException(e, lpathQuery.getDescriptor());
        } catch (SyreNixException e) {
            throw new FlexQueryException(e, lpathQuery.getDescriptor());
        } /* try-catch */

    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();

        GOMElementImpl element;
        String lpath;
        LocationPath[] steps; 

        if (this.paths != null) {
            element = (argCount == 1) ? ctx.getCurrentNode() : (GOMElementImpl)args[0].evaluate(compiler);
            // A null element gives an empty array rather than null, so callers can iterate the
            // result directly.
            if (element == null)
                return ArrayUtil.EMPTY_ARRAY;
            steps = this.paths;
        }
        else
        if (this.lpath != null) {
            element = (argCount == 1) ? ctx.getCurrentNode() : (GOMElementImpl)args[0].evaluate(compiler);
            if (element == null)
                return ArrayUtil.EMPTY_ARRAY;
            // For example, elements of types A, A, B compile the path twice. Alternating A, B, A
            // recompiles every time, because only the last type is cached.
            if (this.cachedSource != element.getType()) {
                 this.cachedSource = element.getType();
                 this.cachedPaths = ctx.compileSteps(element.getType(), this.lpath);
            } /* if */
            steps = this.cachedPaths; 
        }
        else { /* Number of arguments */
            if (argCount == 1) {
                element = ctx.getCurrentNode();
                lpath = (String)args[0].evaluate(compiler); 
            }
            else {
                element = (GOMElementImpl)args[0].evaluate(compiler); 
                lpath = (String)args[1].evaluate(compiler); 
            } /* if */

            if (element == null)
                return ArrayUtil.EMPTY_ARRAY;

            steps = ctx.compileSteps(element.getType(), lpath);
        } /* if */

        // Every value from evaluateSteps is returned, unlike getValueByLPath, which keeps only the
        // first.
        return ctx.evaluateSteps(element, steps);
    }


}
