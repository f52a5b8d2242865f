/*
 * Implements a template query function that builds a new element node from the generator context's
 * element set and can fill in its value and attributes. register binds one function object under
 * four signatures: no arguments, a value, a value plus one attribute, or a value plus an attribute
 * array. evaluate branches on argumentCount to handle whichever form was called.
 */
package com.syrenix.flexquery.convert;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.ElementNode;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * CONTEXT FUNCTION: CustomElement([value [, attributes]]) -> GOMElement.
 * Creates a custom element initialized with the value (if supplied) and the
 * attributes (if supplied).
 */
public final class CustomElement extends ElementMapFunctionBase
{
    private static final String FUNCTION_NAME = "CustomElement";

    public static void register(FunctionRegistry reg)
    {
        CustomElement func = new CustomElement();
        // The null type and name arrays declare the zero-argument form, so evaluate sees
        // argumentCount 0 and returns the bare wrapped node.
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, null, null);
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE }, new String[] { "value" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE, GOMAttribute.CLASS }, new String[] { "value", "attr" });
        reg.defineMethodWithDefault(func, FUNCTION_NAME, TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { OBJECT_TYPE, OBJECT_ARRAY_TYPE }, new String[] { "value", "attributes" });
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        GeneratorContext gctx = (GeneratorContext) context.getContext();
        ElementNode result = gctx.getElementSet().wrapAll();
        if (argumentCount > 0) {
            // The first argument's value is coerced into the node; the value-only form stops after
            // this step.
            result.coerceValue(arguments[0].evaluate(context));
            if (argumentCount > 1) {
                Object attrs = arguments[1].evaluate(context);
                // The second argument is either a single attribute or an array; a single one is
                // set by its name and its full value computed in the generator context.
                if (attrs instanceof GOMAttribute) {
                    GOMAttribute a = (GOMAttribute) attrs;
                    result.setAttribute(a.getName(), a.getFullValue(gctx));
                }
                else if (attrs != null) {
                    // Any non-null second argument that is not an attribute is cast to Object[],
                    // matching the array signature; entries that are not attributes are skipped.
                    Object[] arr = (Object[]) attrs;
                    for (int i = 0; i < arr.length; i++) {
                        Object attr = arr[i];
                        if (attr instanceof GOMAttribute) {
                            GOMAttribute a = (GOMAttribute) attr;
                            result.setAttribute(a.getName(), a.getFullValue(gctx));
                        }
                    }
                }
            }
        }

        return result;
    }
}
