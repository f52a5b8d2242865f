/*
 * Implements hasValueByLPath, which evaluates a location path from an element, or from the
 * context's current node, and tests whether any resulting value equals a search value. The path is
 * prepared in one of three modes: fully resolved at bind time, compiled once per element type and
 * cached, or compiled on every call when its text is known only at runtime. The modes differ only
 * in how they read the element, path and search value from the arguments. After that,
 * evaluateSteps produces the values that are scanned.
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
import com.syrenix.api.flexquery.BooleanExpression;

//-- hasValueByLPath([element,] lpath, searchValue)
//      > Boolean --

public final class HasValueByLPathFunction extends BooleanExpression {
    /**
     * Path text fixed at bind time; it is set while lpathElements stays null when resolution
     * needed a context element.
     */
    private String lpath = null;
    private com.syrenix.locator.LocationPath[] lpathElements = null;

    /**
     * Steps compiled for cachedElementType, reused while consecutive elements share that type.
     */
    private com.syrenix.locator.LocationPath[] cachedElements = null;
    private com.syrenix.elements.ElementType cachedElementType = null;

    private static final String functionName = "hasValueByLPath";

    public static void register(FlexQueryRunner runner) {
        HasValueByLPathFunction func = new HasValueByLPathFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING, OBJECT
            }, new String[] { "lpath", "value"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] { 
            GOMElement.CLASS, STRING, OBJECT
            }, new String[] { "element", "lpath", "value"});
    }

    public FlexQuery bind(ExecutionContext compiler)
            throws FlexQueryException {
        // The path is second to last in both forms, because the search value is always last.
        FlexQuery lpath = args[argCount - 2]; // -- Second Last Argument
        if (!lpath.isApplicable(compiler))
            return this; // -- delay till runtime --

        com.syrenix.elements.DSMModel dsmModel = (com.syrenix.elements.DSMModel)compiler.getResult();
        if (dsmModel == null)
            return this; // -- compilation without DSM Model --

        try {
            this.lpath = (String)lpath.evaluate(compiler);
            this.lpathElements = dsmModel.resolveProperties(null, this.lpath);
            com.syrenix.locator.LocationPath.check(lpathElements, compiler);
        }
        catch (com.syrenix.locator.LocationPathException e) {
            // A CODE_CONTEXT failure is tolerated and left to runtime, since the path then needs
            // the element's type. Other location path errors, and general errors, stop binding
            // with the path argument's descriptor.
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
        Object searchValue;
        com.syrenix.locator.LocationPath[] pathElements;

        if (this.lpathElements != null) {
            // Two arguments mean the element was left out and args[1] is the search value; with
            // three, the element is args[0] and the value is args[2].
            if (argCount == 2) {
                element = context.getCurrentNode();
                searchValue = args[1].evaluate(compiler);
            }
            else {
                element = (GOMElementImpl)args[0].evaluate(compiler);
                searchValue = args[2].evaluate(compiler);
            }

            if (element == null)
                return Boolean.FALSE;

            pathElements = this.lpathElements;
        }
        else
        if (this.lpath != null) {
            if (argCount == 2) {
                element = context.getCurrentNode();
                searchValue = args[1].evaluate(compiler);
            }
            else {
                element = (GOMElementImpl)args[0].evaluate(compiler);
                searchValue = args[2].evaluate(compiler);
            }

            if (element == null)
                return Boolean.FALSE;

            // Reference comparison of types drives the cache: for elements of type A, A, B,
            // compileSteps runs on the first and third calls only.
            if (cachedElementType != element.getType()) {
                cachedElementType = element.getType();
                cachedElements = context.compileSteps(element.getType(), lpath);
            }
            pathElements = cachedElements;
        }
        else {
             String lpath;

             if (argCount == 2) {
                 element = context.getCurrentNode();
                 lpath = (String)args[0].evaluate(compiler);
                 searchValue = args[1].evaluate(compiler);
             }
             else {
                 element = (GOMElementImpl)args[0].evaluate(compiler);
                 lpath = (String)args[1].evaluate(compiler);
                 searchValue = args[2].evaluate(compiler);
             }

             if (element == null)
                 return Boolean.FALSE;

             pathElements = context.compileSteps(element.getType(), lpath);
        }

        boolean found = false;
        // A null result from evaluateSteps counts as not found.
        Object[] values = context.evaluateSteps(element, pathElements);

        if (values != null) {
            // A non-null search value is matched with equals, so an Integer 5 does not match a
            // Long 5; a null search value matches only a null entry. Both scans start from the end
            // and stop at the first match.
            if (searchValue != null) {
                for (int q = values.length; --q >= 0; ) {
                    if (searchValue.equals(values[q])) {
                        found = true;
                        break;
                    }
                }
            }
            else {
                for (int q = values.length; --q >= 0; ) {
                    if (values[q] == null) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found ? Boolean.TRUE : Boolean.FALSE;
    }
}
