/*
 * Implements findElementsByLPath, which follows a location path from an element, or from the
 * context's current node, and returns the elements it reaches as an enumeration. The path is
 * prepared in one of three ways. If it is a compile-time constant that the DSM model resolves
 * without context, it is fully resolved in bind. If resolution needs the element's type, it is
 * compiled per type and cached. If it is known only at runtime, it is compiled on every call.
 * evaluate picks the mode from which of lpath and lpathElements bind left non-null.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class FindElementsByLPathFunction extends ExpressionNode {
    /**
     * Path text known at compile time; a non-null value here with lpathElements null selects the
     * per-type cache branch.
     */
    private String lpath = null;
    private com.syrenix.locator.LocationPath[] lpathElements = null;

    /**
     * One-entry cache holding the steps compiled for cachedElementType, replaced whenever an
     * element of a different type arrives.
     */
    private com.syrenix.locator.LocationPath[] cachedElements = null;
    private com.syrenix.elements.ElementType cachedElementType = null;

    private static final String functionName = "findElementsByLPath";

    public FindElementsByLPathFunction() {
        super(ENUMERATION);
    }

    public static void register(FlexQueryRunner runner) {
        FindElementsByLPathFunction func = new FindElementsByLPathFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                STRING
            }, new String[] {"lpath"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            GOMElement.CLASS, STRING
            }, new String[] {"element", "lpath"});
    }

    public FlexQuery bind(ExecutionContext compiler)
            throws FlexQueryException {
        // The path is the last argument in both bound forms.
        FlexQuery lpath = args[argCount - 1]; // -- Last Argument
        if (!lpath.isApplicable(compiler))
            return this; // -- delay till runtime --

        com.syrenix.elements.DSMModel dsmModel = (com.syrenix.elements.DSMModel)compiler.getResult();
        if (dsmModel == null)
            return this; // -- compilation without DSM Model --

        try {
            // lpath is assigned before resolution, so if resolveProperties throws a CODE_CONTEXT
            // exception, the text stays stored while lpathElements stays null, which routes
            // evaluate to the caching branch.
            this.lpath = (String)lpath.evaluate(compiler);
            this.lpathElements = dsmModel.resolveProperties(null, this.lpath);
            com.syrenix.locator.LocationPath.check(lpathElements, compiler);
        }
        catch (com.syrenix.locator.LocationPathException e) {
            // CODE_CONTEXT means the path depends on a context element and is left for runtime;
            // any other code makes binding fail.
            if (e.getCode() == com.syrenix.locator.LocationPathException.CODE_CONTEXT) {
                // -- resolved at runtime --
            }
            else {
                throw new FlexQueryException(e, lpath.getDescriptor());
            }
        }
        catch (com.syrenix.api.SyreNixException e) {
            throw new FlexQueryException(e, lpath.getDescriptor());
        }
        return this;
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();

        GOMElementImpl element;
        com.syrenix.locator.LocationPath[] pathElements;

        if (this.lpathElements != null) {
            element = argCount == 1 ? context.getCurrentNode() :
                (GOMElementImpl)args[0].evaluate(compiler);

            if (element == null)
                return ArrayUtil.EMPTY_ENUMERATION;

            pathElements = this.lpathElements;
        }
        else
        if (this.lpath != null) {
            element = argCount == 1 ? context.getCurrentNode() :
                (GOMElementImpl)args[0].evaluate(compiler);

            if (element == null)
                return ArrayUtil.EMPTY_ENUMERATION;

            // Types are compared by reference: a run of elements of one type compiles the path
            // once, while alternating types A, B, A recompile it on each call.
            if (cachedElementType != element.getType()) {
                cachedElementType = element.getType();
                cachedElements = context.compileSteps(element.getType(), lpath);
            }
            pathElements = cachedElements;
        }
        else {
             String lpath;

             if (argCount == 1) {
                 element = context.getCurrentNode();
                 lpath = (String)args[0].evaluate(compiler);
             }
             else {
                 element = (GOMElementImpl)args[0].evaluate(compiler);
                 lpath = (String)args[1].evaluate(compiler);
             }

             if (element == null)
                 return ArrayUtil.EMPTY_ENUMERATION;

             pathElements = context.compileSteps(element.getType(), lpath);
        }

        // Null elements already returned the empty enumeration, so collectStepNodes always gets a
        // non-null start element.
        return context.collectStepNodes(element, pathElements).elements();
    }
}
